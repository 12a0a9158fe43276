package resto.incentive;

/**
 * How the compensation of an incentive program is calculated.
 */
public enum CalculationType {
    PERCENT;
}
