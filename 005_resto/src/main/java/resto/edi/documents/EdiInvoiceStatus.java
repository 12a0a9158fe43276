package resto.edi.documents;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Состояние приходной ЭДО-накладной в документообороте.
 */
public enum EdiInvoiceStatus implements EnumeratedAsString {
    CREATED,
    TO_SEND,
    SENT,
    PAID,
    PROCESSED
}
