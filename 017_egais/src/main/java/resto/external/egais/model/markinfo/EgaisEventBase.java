package resto.external.egais.model.markinfo;

/**
 * An event of the front (a sale or an unsealing of marked alcohol) that the server turns into
 * EGAIS documents.
 */
public interface EgaisEventBase {

    /** Whether the event still waits to be turned into documents. */
    boolean shouldProcess();
}
