/*
 * Joins the wrapped list of fiscal cheque numbers into one string separated by ", ".
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import resto.back.reports.olap.custom.StringListWrapper;

public class FiscalChequeNumbersToStringFunction implements Function<StringListWrapper, String> {

    @Override
    public String apply(StringListWrapper input) {
        // A null wrapper or list gives null, while an empty list gives an empty string.
        return input == null || input.getValue() == null
                ? null
                : String.join(", ", input.getValue());
    }

}
