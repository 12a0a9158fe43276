package resto.incentive;

import resto.db.DataClass;

/**
 * What the compensation of an incentive program depends on.
 */
@DataClass
public enum CompensationType {
    /**
     * The only constant, so a set compensationType can only be REVENUE_LEVEL.
     */
    REVENUE_LEVEL;
}
