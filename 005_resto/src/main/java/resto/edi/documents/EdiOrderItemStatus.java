package resto.edi.documents;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Ответ поставщика по строке ЭДО-заказа.
 */
public enum EdiOrderItemStatus implements EnumeratedAsString {
    NOT_CONFIRMED,
    ACCEPTED,
    CHANGED,
    REJECTED
}
