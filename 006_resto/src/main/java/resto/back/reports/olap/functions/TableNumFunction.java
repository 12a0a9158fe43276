/*
 * Reads a table number from text.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

public class TableNumFunction implements Function<String, Integer> {

    public TableNumFunction() {
    }

    @Override
    public Integer apply(final String tableNumStr) {
        int result;
        try {
            // Text that is not a plain integer, null included, gives 0: "12" gives 12, "12a" gives
            // 0.
            result = Integer.parseInt(tableNumStr);
        } catch (NumberFormatException ignored) {
            result = 0;
        }
        return result;
    }
}
