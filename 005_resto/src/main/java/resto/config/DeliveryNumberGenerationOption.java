package resto.config;

/**
 * How the numbers of delivery orders from outside are made: by the front (in order) or at random.
 */
public enum DeliveryNumberGenerationOption {
    SEQUENTIAL,
    RANDOM
}
