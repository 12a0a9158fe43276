/*
 * Exception for a ticket whose reply id is unknown; it keeps the UTM RAR id and the reply id, and
 * both may be null.
 */
package resto.external.egais.transfer;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;

@SuppressWarnings("WeakerAccess")
public class EgaisUnknownReplyIdException extends RestoException {

    @Nullable
    private final String fsRarId;
    @Nullable
    private final String replyId;

    public EgaisUnknownReplyIdException(@Nullable String fsRarId, @Nullable String replyId, @Nullable Throwable cause) {
        // Message lists the reply id first, then the RAR id; a null value prints as "null".
        super(String.format("Skipping ticket received with unknown reply id '%s' from utm %s", replyId, fsRarId), cause);
        this.fsRarId = fsRarId;
        this.replyId = replyId;
    }

    @Nullable
    public String getFsRarId() {
        return fsRarId;
    }

    @Nullable
    public String getReplyId() {
        return replyId;
    }
}
