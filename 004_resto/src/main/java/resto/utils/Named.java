/*
 * Defines objects that expose a name, plus a null-tolerant name extractor and two case-insensitive
 * orderings of names built on it.
 */
package resto.utils;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Comparator;

public interface Named {
  Function<Named, String> FUNCTION_NAME = new Function<Named, String>() {
    public String apply(Named named) {
      return named != null ? named.getName() : null;
    }
  };

  String getName();

  Ordering<Named> ORDERING_BY_NAME = Ordering.from(String.CASE_INSENSITIVE_ORDER).onResultOf(FUNCTION_NAME);

  /**
   * FUNCTION_NAME maps a null Named to a null name, and nullsFirst sorts such entries first.
   */
  Comparator<Named> COMPARATOR = Functions.transformComparator(Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst(), FUNCTION_NAME);

}
