package resto.incentive;

/**
 * The kind of the sales an incentive program pays for.
 */
public enum IncentiveType {
    ORDER;
}
