package resto.front;

/**
 * Откуда берётся место приготовления блюд заказа.
 */
public enum CookingPlaceSource {
    /** Из секции стола заказа. */
    SECTION_TABLE
}
