/*
 * Handles one kind of incoming document. mapFunction pulls a typed part out of a received
 * envelope's DocBody, and responseDocumentProcessor receives that part together with the whole
 * received data. Callers can also reach mapFunction through its getter to test whether a body
 * holds this processor's element.
 */
package resto.external.egais.transfer;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.dto.generated.Documents;

public class EgaisDocumentProcessor<TParseDocument> {
    @NotNull
    private final String documentName;
    @NotNull
    private final Function<DocBody, TParseDocument> mapFunction;
    @NotNull
    private final BiConsumer<EgaisReceivedData, TParseDocument> responseDocumentProcessor;

    public EgaisDocumentProcessor(@NotNull String documentName,
                                  @NotNull Function<DocBody, TParseDocument> mapFunction,
                                  @NotNull BiConsumer<EgaisReceivedData, TParseDocument> responseDocumentProcessor) {
        this.documentName = documentName;
        this.mapFunction = mapFunction;
        this.responseDocumentProcessor = responseDocumentProcessor;
    }

    /**
     * Only a missing envelope is rejected, with a NullPointerException whose message includes the
     * query's string form. The mapped value is passed to the handler exactly as mapFunction
     * returns it.
     */
    public void process(@NotNull EgaisReceivedData query) {
        final Documents documents = Objects.requireNonNull(query.getDocument(), String.format("Null document in query %s", query));
        final DocBody doc = documents.getDocument();
        this.responseDocumentProcessor.accept(query, this.mapFunction.apply(doc));
    }

    @NotNull
    public String getDocumentName() {
        return this.documentName;
    }

    @NotNull
    public Function<DocBody, TParseDocument> getMapFunction() {
        return this.mapFunction;
    }
}
