package resto.back.sales;

/**
 * Удалено ли блюдо из заказа и со списанием ли.
 */
public enum DishDeletionStatus {
    /**
     * ItemSaleEvent maps its null, false and true deletion flag onto these three constants, in
     * that order.
     */
    NOT_DELETED,
    DELETED_WITHOUT_WRITEOFF,
    DELETED_WITH_WRITEOFF
}
