package resto.utils.collect;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that compares elements by reference (==) and System.identityHashCode, not by equals.
 * Iteration order is unspecified. Not thread-safe.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {
  /**
   * The value must never be null: add and remove test the previous value against null.
   */
  private static final Object PRESENT = Boolean.TRUE;

  private final IdentityHashMap<E, Object> map;

  public IdentityHashSet() {
    map = new IdentityHashMap<>();
  }

  /**
   * @param expectedMaxSize the number of elements the set is expected to hold
   */
  public IdentityHashSet(int expectedMaxSize) {
    // A negative expectedMaxSize makes IdentityHashMap throw IllegalArgumentException.
    map = new IdentityHashMap<>(expectedMaxSize);
  }

  public IdentityHashSet(Collection<? extends E> elements) {
    // Sized for the input so adding it does not resize. addAll goes through add, so elements
    // repeated by reference are kept once.
    map = new IdentityHashMap<>(Math.max(elements.size(), 2));
    addAll(elements);
  }

  @Override
  public boolean add(E element) {
    return map.put(element, PRESENT) == null;
  }

  @Override
  public boolean contains(Object o) {
    return map.containsKey(o);
  }

  @Override
  public boolean remove(Object o) {
    return map.remove(o) != null;
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return map.keySet().iterator();
  }

  @Override
  public int size() {
    return map.size();
  }
}
