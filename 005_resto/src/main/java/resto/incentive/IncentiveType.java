package resto.incentive;

import resto.db.DataClass;

/**
 * The kind of the sales an incentive program pays for.
 */
@DataClass
public enum IncentiveType {
    /**
     * Orders are the only sales an incentive program can pay for.
     */
    ORDER;
}
