package resto.incentive;

/**
 * How the revenue of an incentive program is calculated.
 */
public enum RevenueCalculationType {
    ;
}
