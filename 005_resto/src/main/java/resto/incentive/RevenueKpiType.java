package resto.incentive;

/**
 * The indicator of the revenue that an incentive program measures.
 */
public enum RevenueKpiType {
    ;
}
