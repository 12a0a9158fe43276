/*
 * Normalises an order number so that null becomes an empty string and any other value passes
 * through unchanged.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

public class OrderNumFunction implements Function<String, String> {
    @Override
    public String apply(@Nullable String num) {
        return num == null ? "" : num;
    }
}
