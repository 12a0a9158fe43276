/*
 * Replaces an input with its value from a replacement map, falling back to unknownValue for inputs
 * that are not keys of the map.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * Функция замены значений: возвращает <code>replacementMap.get(key)</code>, если ключ есть в карте,
 * иначе <code>unknownValue</code>.
 */
@Deprecated
public class MapFunction<S, D> implements Function<S, D> {
    private Map<S,D> replacementMap;
    private D unknownValue = null;

    public MapFunction() {
    }

    public MapFunction(Map<S, D> replacementMap) {
        // Copies the given map into a HashMap, so later changes to the caller's map are not seen.
        // A null map is rejected by the HashMap constructor.
        this.replacementMap = new HashMap<S, D>(replacementMap);
    }

    @Override
    public D apply(S o) {
        // containsKey separates a key mapped to null, which returns null, from an absent key,
        // which returns unknownValue.
        return (replacementMap != null && replacementMap.containsKey(o)) ? replacementMap.get(o) : unknownValue;
    }

    public Map<S, D> getReplacementMap() {
        return replacementMap;
    }

    public void setReplacementMap(Map<S, D> replacementMap) {
        this.replacementMap = new HashMap<S, D>(replacementMap);
    }

    public D getUnknownValue() {
        return unknownValue;
    }

    public void setUnknownValue(D unknownValue) {
        this.unknownValue = unknownValue;
    }
}
