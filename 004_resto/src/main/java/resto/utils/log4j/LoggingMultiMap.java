package resto.utils.log4j;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Gathers values under keys (for example entities by class name) to be counted in a log message,
 * as with {@code EntityUtil.formatEntitiesCounts(map.getMap())}. Keys keep the order they were
 * first put in. Not synchronized.
 */
public class LoggingMultiMap<K, V> {

    @NotNull
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    /**
     * Adds the value under the key.
     *
     * @return the number of values under the key, this one included
     */
    public int put(K key, V value) {
        // A key's list is created on its first put, so a key maps to an empty list only if it was
        // emptied through getMap.
        final List<V> values = map.computeIfAbsent(key, k -> new ArrayList<>());
        values.add(value);
        return values.size();
    }

    /**
     * The values by key. The map is the live one: clearing it clears this multimap.
     */
    @NotNull
    public Map<K, List<V>> getMap() {
        return map;
    }
}
