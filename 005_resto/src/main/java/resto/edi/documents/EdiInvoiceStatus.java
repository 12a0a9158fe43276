package resto.edi.documents;

/**
 * Состояние приходной ЭДО-накладной в документообороте.
 */
public enum EdiInvoiceStatus {
    CREATED,
    TO_SEND,
    SENT,
    PAID,
    PROCESSED
}
