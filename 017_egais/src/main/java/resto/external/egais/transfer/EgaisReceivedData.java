/*
 * Holds one received document together with the RAR ids of its source and its sender, plus an
 * optional reply id. Sender and document are fixed at construction; the source id and the reply id
 * can be changed afterwards through setters.
 */
package resto.external.egais.transfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.external.egais.dto.generated.Documents;

/**
 * Данные полученного билета
 */
public class EgaisReceivedData {
    @NotNull
    private String sourceRarId;
    @NotNull
    private String senderRarId;
    @NotNull
    private Documents document;
    /**
     * Starts as null and is set only through setReplyId.
     */
    @Nullable
    private String replyId;

    public EgaisReceivedData(@NotNull String sourceRarId, @NotNull String senderRarId, @NotNull Documents document) {

        this.sourceRarId = sourceRarId;
        this.senderRarId = senderRarId;
        this.document = document;
    }

    @NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@NotNull String sourceRarId) {
        this.sourceRarId = sourceRarId;
    }

    @NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    @NotNull
    public Documents getDocument() {
        return document;
    }

    @Nullable
    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(@Nullable String replyId) {
        this.replyId = replyId;
    }

    /**
     * Prints only the three ids; the document itself is left out of the text.
     */
    @Override
    public String toString() {
        return "EgaisReceivedData{" +
                "sourceRarId='" + sourceRarId + '\'' +
                ", senderRarId='" + senderRarId + '\'' +
                ", replyId='" + replyId + '\'' +
                '}';
    }
}
