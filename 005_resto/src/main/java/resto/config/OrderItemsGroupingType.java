package resto.config;

import resto.db.DataClass;

/**
 * Как группируются позиции заказа на экране фронта.
 */
@DataClass
public enum OrderItemsGroupingType {
    /** По гостям. */
    GUESTS
}
