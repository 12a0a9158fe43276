package resto.back.accounting.aggregation;

/**
 * What is summed over grouped transactions.
 */
public enum ValueField {
    /** The money sum. */
    SUM
}
