package resto.edi.documents;

import resto.db.DataClass;

/**
 * Состояние приходной ЭДО-накладной в документообороте.
 */
@DataClass
public enum EdiInvoiceStatus {
    CREATED,
    TO_SEND,
    SENT,
    PAID,
    PROCESSED
}
