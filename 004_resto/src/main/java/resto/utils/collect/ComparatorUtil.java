/*
 * Hands out shared natural-order comparators that put nulls first or last, cast to the caller's
 * element type so that one instance serves every Comparable type.
 */
package resto.utils.collect;

import java.util.Comparator;

public class ComparatorUtil {

  /**
   * Held with a wildcard type so a single stateless instance can be reused by the casts below.
   */
  private static final Comparator<?> NATURAL_NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());
  private static final Comparator<?> NATURAL_NULLS_LAST = Comparator.nullsLast(Comparator.naturalOrder());

  private ComparatorUtil() {
  }

  public static <C extends Comparable> Comparator<C> naturalNullsFirst() {
    //noinspection unchecked
    return (Comparator<C>) NATURAL_NULLS_FIRST;
  }

  public static <C extends Comparable> Comparator<C> naturalNullsLast() {
    //noinspection unchecked
    return (Comparator<C>) NATURAL_NULLS_LAST;
  }
}
