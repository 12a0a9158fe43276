package resto.incentive;

/**
 * How the compensation of an incentive program is distributed among the employees.
 */
public enum DistributionType {
    ;
}
