package resto.incentive;

/**
 * What the compensation of an incentive program depends on.
 */
public enum CompensationType {
    REVENUE_LEVEL;
}
