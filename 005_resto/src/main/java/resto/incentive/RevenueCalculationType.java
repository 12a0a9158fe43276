package resto.incentive;

import resto.db.DataClass;

/**
 * How the revenue of an incentive program is calculated.
 */
@DataClass
public enum RevenueCalculationType {
    /**
     * No constants: a variable of this type can only hold null.
     */
    ;
}
