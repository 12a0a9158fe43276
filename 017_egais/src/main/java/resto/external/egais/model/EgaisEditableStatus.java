package resto.external.egais.model;

/**
 * A state of an EGAIS document: whether the document may still be edited, counts in the balances,
 * waits for an answer, was cancelled or repealed. Only editability is known for every state.
 */
public interface EgaisEditableStatus {

    boolean isEditable();

    /**
     * These defaults are all false, so an implementation that does not override one reports that
     * flag as never set.
     */
    default boolean isAccountable() {
        return false;
    }

    default boolean isAnswerable() {
        return false;
    }

    default boolean isCancelled() {
        return false;
    }

    default boolean isRepealed() {
        return false;
    }
}
