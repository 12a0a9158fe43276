/*
 * Swaps a value for its entry in the replacement map, otherwise returns it unchanged.
 */
package resto.back.reports.olap.functions;

public class ReplaceFunction<T> extends MapFunction<T, T> {

    @Override
    public T apply(T o) {
        if (getReplacementMap() != null && getReplacementMap().containsKey(o)) {
            return getReplacementMap().get(o);
        } else {
            return o;
        }
    }

    /**
     * Values without an entry are returned as they are, so an unknown-value fallback is refused.
     */
    @Override
    public void setUnknownValue(T unknownValue) {
        throw new UnsupportedOperationException();
    }
}
