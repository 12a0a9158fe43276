package resto.config;

import resto.db.DataClassEntityField;

/**
 * Cooking status of an order item on the kitchen, in the order the item passes through them.
 */
@DataClassEntityField
public enum KitchenProductCookingStatus {
    /**
     * Declaration order is the order an item passes through; reordering changes ordinal() and
     * compareTo.
     */
    QUEUED,
    READY_FOR_COOKING,
    COOKING_1,
    COOKING_2,
    COOKING_3,
    COOKING_4,
    COMPLETED,
    SERVED
}
