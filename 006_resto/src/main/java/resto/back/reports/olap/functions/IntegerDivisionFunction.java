/*
 * Divides the "dividend" map entry by the "divisor" entry, returning null if either is absent or
 * the divisor is zero.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Функция деления двух целых чисел.
 */
public class IntegerDivisionFunction implements Function<Map<String, Integer>, Integer> {
    @Nullable
    @Override
    public Integer apply(Map<String, Integer> argMap) {
        Integer dividend = argMap.get("dividend");
        Integer divisor = argMap.get("divisor");

        if(divisor == null || dividend == null || divisor == 0){
            return null;
        }

        // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
        return dividend / divisor;
    }
}
