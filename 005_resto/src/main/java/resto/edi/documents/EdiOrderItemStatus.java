/*
 * Lists the four answers a supplier can give for one line of an EDI order.
 */
package resto.edi.documents;

import resto.db.DataClass;
import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Ответ поставщика по строке ЭДО-заказа.
 */
@DataClass
public enum EdiOrderItemStatus implements EnumeratedAsString {
    NOT_CONFIRMED,
    ACCEPTED,
    CHANGED,
    REJECTED
}
