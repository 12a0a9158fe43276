/*
 * Defines the integer limits shared by the EGAIS module: a cap on attempts to process a UTM
 * document, and lifetime caps for expected documents, unprocessed sales and marks, and unconfirmed
 * invoices.
 */
package resto.external.egais;

public class EgaisConstants {

    public static final int MAX_ATTEMPTS_TO_PROCESS_UTM_DOCUMENT = Math.toIntExact(5);

    public static final int MAX_EXPECTED_UTM_DOCUMENT_LIFETIME = Math.toIntExact(7);

    public static final int MAX_UNPROCESSED_SALE_LIFETIME = Math.toIntExact(7);

    public static final int MAX_UNPROCESSED_MARK_LIFETIME = Math.toIntExact(7);

    public static final int MAX_UNCONFIRMED_INVOICE_LIFETIME = Math.toIntExact(14);
}
