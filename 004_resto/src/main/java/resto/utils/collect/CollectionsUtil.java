package resto.utils.collect;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.google.common.collect.PeekingIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

/**
 * Helpers for collections: copies, duplicate filtering, null-safe sizes and short descriptions.
 */
public class CollectionsUtil {

  private CollectionsUtil() {
  }

  /**
   * Factory of empty insertion-ordered sets, e.g. for Multimaps.newSetMultimap.
   */
  @NotNull
  public static <V> Supplier<Set<V>> linkedHashSetSupplier() {
    // Each get builds a new set, so the keys of a multimap never share one value collection.
    return LinkedHashSet::new;
  }

  @Nullable
  /** The remaining elements of the iterator, in order. */
  @NotNull
  public static <T> List<T> collect(@NotNull Iterator<? extends T> iterator) {
    List<T> result = new ArrayList<>();
    iterator.forEachRemaining(result::add);
    return result;
  }

  /** The first element; the collection must not be empty. */
  @NotNull
  public static <T> T firstOf(@NotNull Collection<? extends T> collection) {
    // An empty collection makes the iterator throw NoSuchElementException.
    return collection.iterator().next();
  }

  /** The elements as a collection with a fast contains: the collection itself if it is a set. */
  @NotNull
  public static <T> Collection<T> optimizeForContains(@NotNull Collection<T> collection) {
    // A set comes back as is, so later changes to it show through. Any other collection is copied
    // once, which also merges equal elements.
    return collection instanceof Set ? collection : new HashSet<>(collection);
  }

  /**
   * Gives null for a null iterable, an empty one, or one whose first element is null; callers
   * cannot tell these cases apart.
   */
  public static <T> T firstOrNull(@Nullable Iterable<? extends T> iterable) {
    if (iterable == null) {
      return null;
    }
    Iterator<? extends T> iterator = iterable.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  @Nullable
  public static <T> T lastOrNull(@Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /**
   * A sorted copy of the collection; the collection itself is left as it is.
   */
  @NotNull
  public static <T> List<T> sortCopy(@NotNull Comparator<? super T> comparator, @NotNull Collection<? extends T> collection) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  /**
   * The first argument that is not null, or null if all are null.
   */
  @SafeVarargs
  @Nullable
  public static <T> T firstNotNull(T... values) {
    // No arguments, or only nulls, give null. A null array passed as the varargs throws
    // NullPointerException.
    for (T value : values) {
      if (value != null) {
        return value;
      }
    }
    return null;
  }

  /**
   * The first argument that is not null, or the last value when both are null.
   */
  @NotNull
  public static <T> T firstNotNullStrict(@Nullable T first, @Nullable T second, @NotNull T last) {
    return first != null ? first : second != null ? second : last;
  }

  /**
   * Removes later repeats of equal elements, keeping the first occurrence and the order. The list
   * itself is returned when it has no repeats.
   */
  @NotNull
  public static <T> List<T> filterDuplicates(@NotNull List<T> list) {
    // A capacity of twice the size keeps the set from rehashing while every element is added.
    Set<T> seen = new HashSet<>(list.size() * 2);
    // Stays null until the first repeat, so a list without repeats is returned without copying.
    List<T> result = null;
    for (int i = 0; i < list.size(); i++) {
      T element = list.get(i);
      if (!seen.add(element)) {
        if (result == null) {
          // On the first repeat, the elements before it are copied; they are all unique. Example:
          // [a, b, a, c] copies [a, b] at index 2, skips a, then adds c, giving [a, b, c].
          result = new ArrayList<>(list.subList(0, i));
        }
      } else if (result != null) {
        result.add(element);
      }
    }
    // The input list may come back as the result, so changing the result can change the input.
    return result == null ? list : result;
  }

  /**
   * Skips an element when it equals the element just before it, so runs of equal elements (like
   * rows repeated by a join fetch of a sorted query) come out once. The source is read one
   * element ahead.
   */
  @NotNull
  public static <T> Iterator<T> filterSubsequentDuplicates(@NotNull Iterator<T> iterator) {
    // Peeking advances the wrapped iterator one element past the one last returned.
    final PeekingIterator<T> source = Iterators.peekingIterator(iterator);
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return source.hasNext();
      }

      @Override
      public T next() {
        if (!source.hasNext()) {
          throw new NoSuchElementException();
        }
        T current = source.next();
        // Consumes the whole run of equal elements, nulls included. Example: a, a, b, a gives a,
        // b, a, because only adjacent repeats are dropped.
        while (source.hasNext() && Objects.equals(source.peek(), current)) {
          source.next();
        }
        return current;
      }
    };
  }

  /**
   * The collection itself when it is a list, else a new list of its elements.
   */
  @NotNull
  public static <T> List<T> toList(@NotNull Collection<T> collection) {
    // A list comes back as the same instance, so writes through the result reach the caller's
    // collection.
    return collection instanceof List ? (List<T>) collection : new ArrayList<>(collection);
  }

  /**
   * The collection itself when it is a set, else a new insertion-ordered set of its elements.
   */
  @NotNull
  public static <T> Set<T> toSet(@NotNull Collection<T> collection) {
    return collection instanceof Set ? (Set<T>) collection : new LinkedHashSet<>(collection);
  }

  /**
   * Size of the collection, 0 for null.
   */
  public static int tryGetSize(@Nullable Collection<?> collection) {
    return collection == null ? 0 : collection.size();
  }

  /**
   * Size of the map, 0 for null.
   */
  public static int tryGetSize(@Nullable Map<?, ?> map) {
    return map == null ? 0 : map.size();
  }

  /**
   * Size of the collection, null for null.
   */
  @Nullable
  public static Integer tryGetSizeNullable(@Nullable Collection<?> collection) {
    return collection == null ? null : collection.size();
  }

  /**
   * Size of the map, null for null.
   */
  @Nullable
  public static Integer tryGetSizeNullable(@Nullable Map<?, ?> map) {
    return map == null ? null : map.size();
  }

  /**
   * Sum of the sizes of the collections, a null one counting 0.
   */
  public static int tryGetSize(@Nullable Collection<?> first, @Nullable Collection<?>... others) {
    // A null Collection[] passed as others throws NullPointerException; only null elements inside
    // it count as 0.
    int size = tryGetSize(first);
    for (Collection<?> collection : others) {
      size += tryGetSize(collection);
    }
    return size;
  }

  /**
   * Maps every key to the same value.
   */
  @NotNull
  public static <K, V> Map<K, V> createMapManyToOne(V value, @NotNull Collection<? extends K> keys) {
    // A key that appears twice is mapped once. All keys share the same value object.
    Map<K, V> result = new HashMap<>(keys.size() * 2);
    for (K key : keys) {
      result.put(key, value);
    }
    return result;
  }

  /**
   * Lists at most maxCount elements, e.g. "[a, b, ...]" for three elements and maxCount 2.
   */
  @NotNull
  public static String abbreviate(int maxCount, @Nullable Collection<?> collection) {
    if (collection == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder("[");
    int count = 0;
    for (Object element : collection) {
      // Checked before appending, so at most maxCount elements are shown. maxCount 0 gives "[,
      // ...]" for a non-empty collection, and a negative maxCount lists every element.
      if (count == maxCount) {
        sb.append(", ...");
        break;
      }
      if (count > 0) {
        sb.append(", ");
      }
      sb.append(element);
      count++;
    }
    return sb.append(']').toString();
  }

  /**
   * Describes collections and maps by their size only, e.g. "ArrayList[1000]"; other values by
   * String.valueOf.
   */
  @NotNull
  public static String toStringSizeOnly(@Nullable Object value) {
    if (value instanceof Collection) {
      return String.format("%s[%d]", value.getClass().getSimpleName(), ((Collection<?>) value).size());
    }
    if (value instanceof Map) {
      return String.format("%s[%d]", value.getClass().getSimpleName(), ((Map<?, ?>) value).size());
    }
    return String.valueOf(value);
  }

  /**
   * Orders the elements so that each one comes after the elements it depends on. Dependencies on
   * objects outside elements are ignored. Within a cycle the dependency that closes it is skipped,
   * so the element of the cycle reached first comes after the others; with failOnCycle a cycle
   * throws RestoException instead. Elements without dependencies keep their input order relative
   * to each other.
   *
   * @param elements     elements to order
   * @param dependencies element to the elements that must come before it
   * @param failOnCycle  whether a dependency cycle is an error
   * @return a new mutable list
   */
  @NotNull
  public static <T> List<T> getSortedByDependency(@NotNull Collection<? extends T> elements,
                                                  @NotNull Multimap<? super T, ? extends T> dependencies,
                                                  boolean failOnCycle) {
    // The LinkedHashSet drops duplicate elements and fixes the visiting order, so elements without
    // dependencies keep their input order.
    Set<T> all = new LinkedHashSet<>(elements);
    Set<T> done = new HashSet<>(all.size() * 2);
    // Holds the current path of the depth-first walk. Its insertion order lets the cycle message
    // list that path in order.
    Set<T> inProgress = new LinkedHashSet<>();
    List<T> result = new ArrayList<>(all.size());
    for (T element : all) {
      visitDependencies(element, all, dependencies, failOnCycle, done, inProgress, result);
    }
    return result;
  }

  private static <T> void visitDependencies(T element, Set<T> all, Multimap<? super T, ? extends T> dependencies,
                                            boolean failOnCycle, Set<T> done, Set<T> inProgress, List<T> result) {
    if (done.contains(element)) {
      return;
    }
    // An element already on the path closes a cycle. Without failOnCycle that dependency is
    // ignored, and the element is finished when the walk returns to it.
    if (!inProgress.add(element)) {
      if (failOnCycle) {
        throw RestoException.format("Cyclic dependency: %s -> %s", inProgress, element);
      }
      return;
    }
    for (T dependency : dependencies.get(element)) {
      // A self-dependency is skipped even with failOnCycle. Dependencies outside elements are
      // neither visited nor added to the result.
      if (!Objects.equals(dependency, element) && all.contains(dependency)) {
        visitDependencies(dependency, all, dependencies, failOnCycle, done, inProgress, result);
      }
    }
    // Added only after all its dependencies (post-order). Example: elements [a, b], where a
    // depends on b, give [b, a].
    inProgress.remove(element);
    done.add(element);
    result.add(element);
  }

  /**
   * A set that holds its elements weakly, by equals, like WeakHashMap keys.
   */
  @NotNull
  public static <T> Set<T> newWeakHashSet() {
    // An element disappears once nothing else refers to it, so size and iteration can change
    // between calls. The set is not synchronized.
    return Collections.newSetFromMap(new WeakHashMap<>());
  }

  /**
   * A new list of the first element followed by the others.
   */
  @SafeVarargs
  @NotNull
  public static <T> List<T> concat(T first, @NotNull T... others) {
    List<T> result = new ArrayList<>(others.length + 1);
    result.add(first);
    Collections.addAll(result, others);
    return result;
  }

  /**
   * A new list of the elements that are instances of the type, in order.
   */
  @NotNull
  public static <T> List<T> filterElementsOfType(@NotNull Class<T> type, @NotNull Collection<?> collection) {
    List<T> result = new ArrayList<>(collection.size());
    for (Object element : collection) {
      if (type.isInstance(element)) {
        result.add(type.cast(element));
      }
    }
    return result;
  }

  /**
   * An unmodifiable copy with the same order (and comparator) as the given set.
   */
  @NotNull
  public static <T> SortedSet<T> createSnapshot(@NotNull SortedSet<T> set) {
    // Keeps the set's comparator. A null element makes ImmutableSortedSet throw
    // NullPointerException.
    return ImmutableSortedSet.copyOfSorted(set);
  }

  /**
   * Number of distinct (by equals) elements; null counts as one value.
   */
  public static int countUnique(@NotNull Iterable<?> iterable) {
    Set<Object> unique = new HashSet<>();
    for (Object element : iterable) {
      unique.add(element);
    }
    return unique.size();
  }
}
