package resto.back.documents;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Тип документа; у каждого типа своя нумерация.
 */
public enum DocumentType implements EnumeratedAsString {
    /** Приходная накладная. */
    INCOMING_INVOICE,
    /** Приказ об изменении прейскуранта. */
    MENU_CHANGE,
    /** Заказ поставщику через ЭДО. */
    EDI_ORDER,
    /** Внутреннее перемещение. */
    INTERNAL_TRANSFER,
    /** Расходная накладная. */
    OUTGOING_INVOICE,
    /** Заказ на производство (внутренний заказ). */
    PRODUCTION_ORDER
}
