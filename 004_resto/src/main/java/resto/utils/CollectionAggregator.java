/*
 * Reduces a whole collection of T values to one S result.
 */
package resto.utils;

import java.util.Collection;

public interface CollectionAggregator<T, S> {

    S aggregate(Collection<T> values);

}
