package resto.incentive;

import resto.db.DataClass;

/**
 * How the compensation of an incentive program is distributed among the employees.
 */
@DataClass
public enum DistributionType {
    /**
     * No constants, so a distributionType field can only ever be null.
     */
    ;
}
