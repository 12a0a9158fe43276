package resto.config;

import resto.db.DataClass;

/**
 * How the numbers of delivery orders from outside are made: by the front (in order) or at random.
 */
@DataClass
public enum DeliveryNumberGenerationOption {
    /**
     * SEQUENTIAL gives numbers in order; RANDOM does not.
     */
    SEQUENTIAL,
    RANDOM
}
