package resto.incentive;

import resto.db.DataClass;

/**
 * The indicator of the revenue that an incentive program measures.
 */
@DataClass
public enum RevenueKpiType {
    /**
     * No constants: a variable of this type can only hold null.
     */
    ;
}
