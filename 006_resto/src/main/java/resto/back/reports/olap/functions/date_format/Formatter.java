package resto.back.reports.olap.functions.date_format;

import java.text.ParseException;
import java.util.Date;

/**
 * Абстракция над форматтером дат, позволяет использовать разные реализации форматирования.
 *
 */
interface Formatter {

    /**
     * Implementations format in the default time zone.
     */
    String format(Date date);

    Date parse(String dateString) throws ParseException;

    String getPattern();

}
