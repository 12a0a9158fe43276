package resto.utils.collect;

import java.util.Map;
import java.util.NavigableMap;

import org.jetbrains.annotations.NotNull;

/**
 * Операции над отображениями.
 */
public final class MapsUtil {

    private MapsUtil() {
    }

    /**
     * Sets the value over [from, to) in a step map, where each key is the point from which its value
     * holds until the next key: the keys inside the range are removed, from gets the value, and to
     * keeps the value that held there before. An empty range changes nothing.
     */
    public static <K extends Comparable<? super K>, V> void replaceOver(@NotNull NavigableMap<K, V> map, @NotNull K from, @NotNull K to, V value) {
        if (from.compareTo(to) >= 0) {
            return;
        }
        // Read before clearing, because the value holding at to may sit on a key inside the range.
        // Example: {0:A, 5:B} with replaceOver(2, 8, C) gives {0:A, 2:C, 8:B}.
        Map.Entry<K, V> atTo = map.floorEntry(to);
        map.subMap(from, true, to, false).clear();
        map.put(from, value);
        // With no key at or before to, nothing held there before, so to stays unset.
        if (atTo != null && !map.containsKey(to)) {
            map.put(to, atTo.getValue());
        }
    }
}
