package resto.config;

/**
 * Как группируются позиции заказа на экране фронта.
 */
public enum OrderItemsGroupingType {
    /** По гостям. */
    GUESTS
}
