/*
 * Copies any Date, including subclasses, into a plain java.util.Date with the same millisecond
 * value; null stays null.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class JavaDateFunction implements Function<Date, Date> {

    @Nullable
    @Override
    public Date apply(@Nullable Date date) {
        return date != null ? new Date(date.getTime()) : null;
    }
}
