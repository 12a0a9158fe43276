/*
 * Holds the settings for building one kind of outgoing document. It keeps a post query string, a
 * document name, and callbacks that load input items for a string key, turn one item into a typed
 * request document, write that document into a DocBody, optionally transform a string, and record
 * an EgaisSendResult per item. Only assemble runs callbacks itself, and it uses two of them. The
 * others are handed out through getters for callers to run in their own order. Every field is set
 * once in the constructor and never reassigned here.
 */
package resto.external.egais.transfer;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.dto.generated.Documents;
import resto.external.egais.dto.generated.SenderInfo;
import resto.external.egais.transfer.handlers.EgaisInvoicesV1AssemblerHandlers;

/**
 * TAssembleInputData is the per-item source record that is fetched and later reported on, and
 * TAssembleDocument is the typed request built from it before it goes into a DocBody.
 */
public class EgaisDocumentAssembler<TAssembleInputData, TAssembleDocument> {
    @NotNull
    private String postQuery;
    @NotNull
    private String documentName;
    @NotNull
    private Function<String, List<TAssembleInputData>> documentsToAssembleGetter;
    @NotNull
    private Function<TAssembleInputData, TAssembleDocument> requestDocumentAssembler;
    @NotNull
    private BiConsumer<TAssembleDocument, DocBody> requestDocumentsAssembler;
    /**
     * The only optional callback, so its getter may return null and callers must check before
     * applying it.
     */
    @Nullable
    private Function<String, String> postMarshaller;
    /**
     * Paired with the same input item that assemble consumed, so a caller can match a send result
     * back to its source record.
     */
    @NotNull
    private BiConsumer<TAssembleInputData, EgaisSendResult> onSaveConsumer;

    public EgaisDocumentAssembler(@NotNull String postQuery,
                                  @NotNull String documentName,
                                  @NotNull Function<String, List<TAssembleInputData>> documentsToAssembleGetter,
                                  @NotNull Function<TAssembleInputData, TAssembleDocument> requestDocumentAssembler,
                                  @NotNull BiConsumer<TAssembleDocument, DocBody> requestDocumentsAssembler,
                                  @Nullable Function<String, String> postMarshaller,
                                  @NotNull BiConsumer<TAssembleInputData, EgaisSendResult> onSaveConsumer) {
        this.postQuery = postQuery;
        this.documentName = documentName;
        this.documentsToAssembleGetter = documentsToAssembleGetter;
        this.requestDocumentAssembler = requestDocumentAssembler;
        this.requestDocumentsAssembler = requestDocumentsAssembler;
        this.postMarshaller = postMarshaller;
        this.onSaveConsumer = onSaveConsumer;
    }

    /**
     * Builds the envelope in three steps: the owner comes from fsRarId, input becomes a typed
     * document, and that document is written into a new body. The body step depends on the typed
     * result, so the two callbacks must run in this order.
     */
    @NotNull
    public Documents assemble(@NotNull String fsRarId, @NotNull TAssembleInputData input) {
        Documents documents = new Documents();

        final SenderInfo senderInfo = EgaisInvoicesV1AssemblerHandlers.createSenderInfo(fsRarId);
        documents.setOwner(senderInfo);

        final TAssembleDocument tDocument = this.requestDocumentAssembler.apply(input);

        // A new body for each call, so separate assemble calls never share body state. If the
        // callback sets nothing, the envelope carries an empty body.
        final DocBody document = new DocBody();
        this.requestDocumentsAssembler.accept(tDocument, document);
        documents.setDocument(document);
        return documents;
    }

    @NotNull
    public String getPostQuery() {
        return this.postQuery;
    }

    @NotNull
    public String getDocumentName() {
        return this.documentName;
    }

    @NotNull
    public Function<String, List<TAssembleInputData>> getDocumentsToAssembleGetter() {
        return this.documentsToAssembleGetter;
    }

    @NotNull
    public Function<TAssembleInputData, TAssembleDocument> getRequestDocumentAssembler() {
        return this.requestDocumentAssembler;
    }

    @NotNull
    public BiConsumer<TAssembleDocument, DocBody> getRequestDocumentsAssembler() {
        return this.requestDocumentsAssembler;
    }

    @Nullable
    public Function<String, String> getPostMarshaller() {
        return this.postMarshaller;
    }

    @NotNull
    public BiConsumer<TAssembleInputData, EgaisSendResult> getOnSaveConsumer() {
        return this.onSaveConsumer;
    }

    /**
     * Prints only the two strings and skips the callbacks, giving output such as
     * EgaisDocumentAssembler{postQuery='q', documentName='d'}.
     */
    @Override
    public String toString() {
        return "EgaisDocumentAssembler{" +
                "postQuery='" + postQuery + '\'' +
                ", documentName='" + documentName + '\'' +
                '}';
    }
}
