package resto.back.accounting;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Тип бухгалтерской транзакции.
 */
public enum TransactionType implements EnumeratedAsString {
    /** Предоплата заказа. */
    PREPAY,
    /** НДС с продаж. */
    NDS_SALES
}
