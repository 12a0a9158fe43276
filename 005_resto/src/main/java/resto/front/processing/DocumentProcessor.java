package resto.front.processing;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentType;

/**
 * Makes back-office documents of one type from what the front sends (sales of a payment type, for
 * example).
 */
public interface DocumentProcessor<TSettings, TEvent, TItem, TDocument> {

    /** Type of the documents made. */
    @NotNull
    DocumentType getDocumentType();
}
