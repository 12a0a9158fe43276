/*
 * Marker subtype of Comparator that adds no methods of its own.
 */
package resto.index;

import java.util.Comparator;

public interface DualComparator<T> extends Comparator<T> {

}
