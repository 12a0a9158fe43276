package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Выбирает первое (в порядке ключей) ненулевое значение из карты значений.
 * Аналог SQL-функции coalesce.
 * <pre><samp>
 *"coalesce": {
 *   "@class": "resto.back.reports.olap.functions.CoalesceFunction",
 *   "a": {"@class": "resto.back.reports.olap.functions.ObjectPropertyFunction", "callString": "payment.paymentSum"},
 *   "b": {"@class": "resto.back.reports.olap.functions.ConstantFunction", "constantValue": 0}
 *}
 * </samp></pre>
 */
public class CoalesceFunction<T> implements Function<Map<String, ? extends T>, T> {

    /**
     * Only single-character keys are accepted, and they order the arguments: with {"a": null, "b":
     * 0} the result is 0, and with {"a": 5, "b": 0} it is 5. The result is null when the map is
     * empty or every value is null. A longer key throws IllegalArgumentException, even when an
     * earlier entry already gave a value.
     */
    @Nullable
    @Override
    public T apply(Map<String, ? extends T> from) throws NumberFormatException{
        T result = null;
        String key = null;
        for (Map.Entry<String, ? extends T> entry : from.entrySet()) {
            String currentKey = entry.getKey();
            T value = entry.getValue();
            Preconditions.checkArgument(currentKey.length() == 1, "Key '%s' is not allowed - only keys of length 1 allowed", currentKey);
            // Keeps the value of the smallest key seen so far, so the result does not depend on
            // the map's iteration order.
            if((key == null || currentKey.compareTo(key) < 0) && value != null){
                key = currentKey;
                result = value;
            }
        }
        return result;
    }
}
