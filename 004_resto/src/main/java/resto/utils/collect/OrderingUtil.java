/*
 * Supplies Guava Ordering forms of the natural nulls-first and nulls-last orders, kept as single
 * shared instances and cast to the requested Comparable type on each call.
 */
package resto.utils.collect;

import com.google.common.collect.Ordering;

import org.jetbrains.annotations.NotNull;

public class OrderingUtil {

  private static final Ordering<?> NATURAL_NULLS_FIRST = Ordering.natural().nullsFirst();
  private static final Ordering<?> NATURAL_NULLS_LAST = Ordering.natural().nullsLast();

  private OrderingUtil() {
  }

  @NotNull
  public static <C extends Comparable> Ordering<C> naturalNullsFirst() {
    return (Ordering<C>) NATURAL_NULLS_FIRST;
  }

  @NotNull
  public static <C extends Comparable> Ordering<C> naturalNullsLast() {
    return (Ordering<C>) NATURAL_NULLS_LAST;
  }
}
