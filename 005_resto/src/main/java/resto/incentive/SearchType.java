package resto.incentive;

import resto.db.DataClass;

/**
 * What the products of an incentive program are chosen by.
 */
@DataClass
public enum SearchType {
    /**
     * Decides what the elements of a SearchInfo stand for.
     */
    CATEGORY, GROUP, PRODUCT;
}
