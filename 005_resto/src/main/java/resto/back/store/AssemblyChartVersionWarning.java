package resto.back.store;

/**
 * What is wrong with a version of a product's assembly charts, if anything.
 */
public enum AssemblyChartVersionWarning {
    /** Nothing is wrong. */
    NONE,
    /** The chart has no items. */
    EMPTY
}
