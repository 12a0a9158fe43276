/*
 * Describes one email by its subject, body and receiver, on top of the client id and optional
 * known server id held by UploadRequest. All three email fields are final and set once in the
 * constructor.
 */
package resto.iikonet.email;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.UploadRequest;

public class SendEmailRequest extends UploadRequest {
    @NotNull
    private final String subject;
    @NotNull
    private final String body;
    @NotNull
    private final String receiver;

    /**
     * The parameter order is subject, body, receiver, and since all three are strings, swapped
     * arguments would compile without error.
     */
    public SendEmailRequest(@NotNull String clientId, @Nullable UUID knownServerId, @NotNull String subject, @NotNull String body, @NotNull String receiver) {
        super(clientId, knownServerId);
        this.subject = subject;
        this.receiver = receiver;
        this.body = body;
    }

    @NotNull
    public String getSubject() {
        return this.subject;
    }

    @NotNull
    public String getBody() {
        return this.body;
    }

    @NotNull
    public String getReceiver() {
        return this.receiver;
    }
}
