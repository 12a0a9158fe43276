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
    EDI_ORDER
}
