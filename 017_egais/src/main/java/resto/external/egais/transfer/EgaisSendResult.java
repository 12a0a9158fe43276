/*
 * Immutable outcome of sending one document: a required status plus an optional file name, reply
 * id and error message.
 */
package resto.external.egais.transfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EgaisSendResult {

    @NotNull
    private final EgaisSendStatus status;
    @Nullable
    private final String fileName;
    @Nullable
    private final String replyId;
    @Nullable
    private final String errorMessage;

    /**
     * Nothing here ties the optional fields to the status, so an error message may accompany
     * SENT_OK or be absent on an error.
     */
    public EgaisSendResult(@NotNull EgaisSendStatus status, @Nullable String fileName, @Nullable String replyId, @Nullable String errorMessage) {

        this.status = status;
        this.fileName = fileName;
        this.replyId = replyId;
        this.errorMessage = errorMessage;
    }

    @NotNull
    public EgaisSendStatus getStatus() {
        return status;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    @Nullable
    public String getReplyId() {
        return replyId;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Success, or failure split into temporary and permanent kinds.
     */
    public enum EgaisSendStatus {
        SENT_OK,
        ERROR_TEMPORARY,
        ERROR_PERMANENT
    }
}
