package resto.incentive;

import resto.db.DataClass;

/**
 * How the compensation of an incentive program is calculated.
 */
@DataClass
public enum CalculationType {
    /**
     * The only constant, so a set calculationType can only be PERCENT.
     */
    PERCENT;
}
