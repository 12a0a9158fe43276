package resto.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Values registered per class. A lookup by class also returns the values registered for its
 * superclasses and interfaces, in registration order of the classes. Not thread-safe.
 */
public class ClassMultiMap<V> {
    /**
     * Insertion order of the classes fixes the order of getAll results. Within one class, values
     * keep the order in which they were added.
     */
    private final Map<Class<?>, List<V>> valuesByClass = new LinkedHashMap<>();

    /**
     * Lookup results per concrete class; dropped whenever a value is added or removed.
     */
    private final Map<Class<?>, List<V>> resolved = new HashMap<>();

    @NotNull
    public static <V> ClassMultiMap<V> newInstance() {
        return new ClassMultiMap<>();
    }

    /**
     * The same value may be added several times; each add needs its own remove.
     */
    public void add(@NotNull Class<?> cls, @NotNull V value) {
        valuesByClass.computeIfAbsent(cls, c -> new ArrayList<>()).add(value);
        // Every cached lookup is dropped, because the new class may be a supertype of any class
        // already looked up.
        resolved.clear();
    }

    /**
     * Removes one registration of the value (by equals) for exactly this class.
     *
     * @return false if the value was not registered for the class
     */
    public boolean remove(@NotNull Class<?> cls, @NotNull V value) {
        List<V> values = valuesByClass.get(cls);
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            // An emptied class is removed, so it no longer takes part in lookups.
            valuesByClass.remove(cls);
        }
        resolved.clear();
        return true;
    }

    /**
     * Values registered for the class or any of its supertypes. The result is read-only and must
     * not be kept across changes of the map.
     */
    @NotNull
    public Collection<V> getAll(@NotNull Class<?> cls) {
        List<V> result = resolved.get(cls);
        if (result == null) {
            result = new ArrayList<>();
            for (Map.Entry<Class<?>, List<V>> entry : valuesByClass.entrySet()) {
                // This matches the class itself, its superclasses and its interfaces; values added
                // for Object match every class.
                if (entry.getKey().isAssignableFrom(cls)) {
                    result.addAll(entry.getValue());
                }
            }
            // Empty results are cached too, as one shared empty list.
            result = result.isEmpty() ? Collections.<V>emptyList() : Collections.unmodifiableList(result);
            resolved.put(cls, result);
        }
        return result;
    }
}
