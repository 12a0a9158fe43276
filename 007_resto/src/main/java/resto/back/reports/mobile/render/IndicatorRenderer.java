/*
 * Renders an indicator for a date, either returning the output as a string or writing it to a
 * Writer.
 */
package resto.back.reports.mobile.render;

import java.io.Writer;
import java.util.Date;

import resto.back.reports.mobile.Indicator;

public interface IndicatorRenderer {

    String render(Indicator indicator, Date date);
    void render(Indicator indicator, Date date, Writer writer);
}
