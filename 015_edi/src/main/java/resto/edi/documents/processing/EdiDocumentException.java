package resto.edi.documents.processing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.documents.AbstractDocument;
import resto.replication.ServerInstance;

/**
 * Ошибка обработки ЭДО-документа. Несёт документ, при обработке которого она возникла (если он
 * известен), чтобы ошибку можно было записать в этот документ после отката транзакции.
 */
public class EdiDocumentException extends RestoException {

    @Nullable
    private final AbstractDocument<?> document;

    public EdiDocumentException(@NotNull String message) {
        // Without a document, getDocument returns null.
        this(null, message, null);
    }

    public EdiDocumentException(@NotNull String message, @Nullable Throwable cause) {
        this(null, message, cause);
    }

    public EdiDocumentException(@Nullable AbstractDocument<?> document, @NotNull String message) {
        this(document, message, null);
    }

    public EdiDocumentException(@Nullable AbstractDocument<?> document, @NotNull String message, @Nullable Throwable cause) {
        // The cause may be null.
        super(message, cause);
        this.document = document;
    }

    /** Документ, при обработке которого возникла ошибка, или null. */
    @Nullable
    public AbstractDocument<?> getDocument() {
        return document;
    }

    /**
     * Отправка и обработка ЭДО-документов идёт только на сервере, который не является
     * реплицирующимся RMS (там ими занимается сеть).
     */
    public static void checkNotReplicatedRms(@NotNull String operation, @NotNull AbstractDocument<?> document) {
        // The exception carries the document, so the error can be written into it. The operation
        // name goes into the message.
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            throw new EdiDocumentException(document,
                    String.format("Operation %s is not allowed on a replicating RMS for the document %s", operation, document));
        }
    }
}
