package resto.back.documents;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * A document of the back office with items of the type I.
 */
public interface Document<I extends DocumentItem> {

    /**
     * Together with the type, it finds the document again through DocumentService.getDocument.
     */
    Guid getId();

    /** Saves the document with the status, processing or unprocessing it as the status asks. */
    void saveWithStatus(@NotNull DocumentStatus newStatus);
}
