package resto.utils.collect;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A hash map whose keys are compared and hashed by an {@link ObjectHashingStrategy} instead of
 * their own equals and hashCode. Null keys are passed to the strategy like any other key. Iteration
 * order is unspecified. Not thread-safe.
 */
public class HashingMap<K, V> extends AbstractMap<K, V> {
  private final ObjectHashingStrategy<? super K> strategy;
  private final HashMap<Key<K>, V> map = new HashMap<>();
  /**
   * Created once per map. It reads the backing map on every call, so it always follows puts and
   * removes.
   */
  private final Set<Map.Entry<K, V>> entrySet = new EntrySet();

  public HashingMap(ObjectHashingStrategy<? super K> strategy) {
    this.strategy = strategy;
  }

  @SuppressWarnings("unchecked")
  private Key<K> wrap(Object key) {
    // The cast is unchecked, so get, containsKey and remove pass keys of any type to the strategy.
    return new Key<>((K) key, strategy);
  }

  @Override
  public V get(Object key) {
    return map.get(wrap(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return map.containsKey(wrap(key));
  }

  @Override
  public V put(K key, V value) {
    return map.put(wrap(key), value);
  }

  @Override
  public V remove(Object key) {
    return map.remove(wrap(key));
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public int size() {
    return map.size();
  }

  /**
   * A live view: it follows later puts and removes, and removing through it removes from the map.
   */
  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return entrySet;
  }

  private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
      // HashMap's iterator fails fast: changing the map other than through this iterator's remove
      // throws ConcurrentModificationException.
      final Iterator<Map.Entry<Key<K>, V>> iterator = map.entrySet().iterator();
      return new Iterator<Map.Entry<K, V>>() {
        @Override
        public boolean hasNext() {
          return iterator.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
          final Map.Entry<Key<K>, V> entry = iterator.next();
          return new Map.Entry<K, V>() {
            @Override
            public K getKey() {
              return entry.getKey().key;
            }

            @Override
            public V getValue() {
              return entry.getValue();
            }

            @Override
            public V setValue(V value) {
              // Writes through to the backing entry, so a later get sees the new value.
              return entry.setValue(value);
            }
          };
        }

        @Override
        public void remove() {
          iterator.remove();
        }
      };
    }

    @Override
    public int size() {
      return map.size();
    }

    @Override
    public void clear() {
      map.clear();
    }
  }

  /**
   * Wraps a key so that HashMap uses the strategy for equality and hashing.
   */
  private static final class Key<K> {
    private final K key;
    private final ObjectHashingStrategy<? super K> strategy;
    private final int hash;

    private Key(K key, ObjectHashingStrategy<? super K> strategy) {
      this.key = key;
      this.strategy = strategy;
      // Hashed once here. A key that changes after being put stays in its old bucket and may not
      // be found again.
      this.hash = strategy.computeHashCode(key);
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object o) {
      // Every key of one map carries the same strategy, so comparing with this key's strategy
      // gives the same answer both ways.
      return o instanceof Key && strategy.areEqual(key, ((Key<K>) o).key);
    }
  }
}
