package resto.front.processing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentType;

/**
 * Makes back-office documents of one type from what the front sends (sales of a payment type, for
 * example): the events with equal headers ({@link #getHeader}) go into one document.
 */
public interface DocumentProcessor<TSettings, TEvent, TItem, TDocument> {

    /** Type of the documents made. */
    @NotNull
    DocumentType getDocumentType();

    /** Header of the document the event goes into; null if the event makes no document. */
    @Nullable
    DocumentHeader getHeader(@NotNull TEvent event);

    /** A new, not yet saved document with the header. */
    @NotNull
    TDocument createDocument(@NotNull DocumentHeader header);

    /** Adds the event to the document (a new item, or more of an item already there). */
    void addEvent(@NotNull TDocument document, @NotNull TEvent event);
}
