package resto.front;

import resto.db.DataClass;

/**
 * Откуда берётся место приготовления блюд заказа.
 */
@DataClass
public enum CookingPlaceSource {
    /** Из секции стола заказа. */
    SECTION_TABLE
}
