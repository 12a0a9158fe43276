/*
 * Builds a map from repeated entry tags. The constructor takes the key and value types from the
 * parameterized map type, registers them as two variables on an XMLCompound entry reader, and
 * chooses a concrete map class. Each read call parses one entry into an object array and puts it
 * into the map given as prevVal, creating a new map when that is null.
 */
package resto.xml;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import resto.RestoException;

class MapTagReader<K,V> implements TagReader<Map<K, V>> {

    private Class actualClass;
    private XMLCompound entryReader;

    public MapTagReader( ParameterizedType type, String keyName, String valueName) {
        Class cls = (Class) type.getRawType();
        entryReader = new XMLCompound(cls.getName() + " entry");

        Type[] args = type.getActualTypeArguments();
        if ( args.length != 2 ) {
            throw RestoException.format("Element type not specified for map variable %s", type);
        }
        Type keyType = args[0];
        Type valType = args[1];
        entryReader.addVariable(keyName, keyType, true);
        entryReader.addVariable(valueName, valType, true);

        // Checked in order. If HashMap fits the declared type (Map, AbstractMap or HashMap),
        // HashMap is used. Otherwise TreeMap is used if it fits, which covers SortedMap and
        // NavigableMap. Otherwise the declared class itself is used.
        if ( cls.isAssignableFrom(HashMap.class)) {
            actualClass = HashMap.class;
        } else if (cls.isAssignableFrom(TreeMap.class)) {
            actualClass = TreeMap.class;
        } else {
            actualClass = cls;
        }

        // An interface that neither HashMap nor TreeMap implements, such as ConcurrentMap, cannot
        // be instantiated and is rejected here.
        if ( actualClass.isInterface()) {
            throw RestoException.format("Could not determine concrete subclass of %s", cls);
        }

    }

    @SuppressWarnings("unchecked")
    public Map<K, V> read(Element elem, Map<K, V> prevVal, EntityResolver entityResolver) {
        Map<K, V> map = prevVal;
        if ( map == null ) {
            map = createDefaultValue();
        }
        // Index 0 is taken as the key and index 1 as the value, the same order in which the two
        // variables were added in the constructor.
        Object[] o = entryReader.read(elem, entityResolver);
        K key = (K) o[0];
        V value = (V) o[1];
        // A repeated key throws instead of overwriting the earlier entry; e.g. two entries with
        // key "x" fail on the second.
        if ( map.containsKey(key)) {
            throw RestoException.format("Duplicate entry for %s", key);
        }
        map.put(key, value);
        return map;
    }

    @Override
    public Map<K, V> read(String textContent) {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    public Map<K, V> createDefaultValue() {
        try {
            // Uses the public no-argument constructor; any failure goes through
            // RestoException.rethrow.
            return (Map<K, V>)actualClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    public boolean acceptDuplicateTags() {
        return true;
    }

    public boolean alwaysInit() {
        return true;
    }

}
