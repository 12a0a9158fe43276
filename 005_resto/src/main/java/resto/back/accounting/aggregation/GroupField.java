package resto.back.accounting.aggregation;

/**
 * What transaction turnovers are grouped and filtered by; the account is the side's own, the
 * counterpart account is the other side's.
 */
public enum GroupField {
    /**
     * Each value matches one field of GroupKey, in the same order.
     */
    DEPARTMENT,
    CONCEPTION,
    ACCOUNT,
    CASH_FLOW_CATEGORY,
    COUNTERPART_ACCOUNT
}
