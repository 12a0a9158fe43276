/*
 * Immutable bundle of what one outgoing document needs: the sender RAR id, a document name, the
 * document object and an optional String-to-String post-marshaller function. All fields are final
 * and are set once in the constructor.
 */
package resto.external.egais.transfer;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.external.egais.dto.generated.Documents;

/**
 * Данные для отправки
 */
public class EgaisSendData {
    @NotNull
    private final String senderRarId;
    @NotNull
    private final String documentName;
    @NotNull
    private final Documents document;
    /**
     * May be null; the class itself never calls this function and only hands it out through
     * getPostMarshaller.
     */
    @Nullable
    private final Function<String, String> postMarshaller;

    public EgaisSendData(@NotNull String senderRarId,
                         @NotNull String documentName,
                         @NotNull Documents document,
                         @Nullable Function<String, String> postMarshaller) {
        this.senderRarId = senderRarId;
        this.documentName = documentName;
        this.document = document;
        this.postMarshaller = postMarshaller;
    }

    @NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    @NotNull
    public String getDocumentName() {
        return documentName;
    }

    @NotNull
    public Documents getDocument() {
        return document;
    }

    @Nullable
    public Function<String, String> getPostMarshaller() {
        return postMarshaller;
    }
}
