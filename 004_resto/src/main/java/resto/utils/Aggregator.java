/*
 * Step-by-step fold: emptyValue starts the result, aggregate adds each value.
 */
package resto.utils;

public interface Aggregator<T, S> {

    S aggregate(S result, T value);

    S emptyValue();

}
