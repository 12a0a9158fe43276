/*
 * Converts any object to text with String.valueOf, giving an empty string instead of "null" for
 * null input.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

public class AsStringFunction implements Function<Object, String> {
    @Override
    public String apply(Object o) {
        return o != null ? String.valueOf(o) : "";
    }
}
