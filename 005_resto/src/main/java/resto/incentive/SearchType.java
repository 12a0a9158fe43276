package resto.incentive;

/**
 * What the products of an incentive program are chosen by.
 */
public enum SearchType {
    CATEGORY, GROUP, PRODUCT;
}
