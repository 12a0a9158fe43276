/*
 * Holds the reply to an iikoBiz request: the id of the request it answers, an error flag and the
 * body text, all set once in the constructor and never changed.
 */
package resto.iikonet;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class IikoBizResponse {

    @NotNull
    private final UUID responseTo;
    private final boolean hasError;
    @NotNull
    private final String body;

    public IikoBizResponse(@NotNull UUID responseTo, boolean hasError, @NotNull String body) {
        this.responseTo = responseTo;
        this.hasError = hasError;
        this.body = body;
    }

    public boolean isHasError() {
        return this.hasError;
    }

    @NotNull
    public UUID getResponseTo() {
        return this.responseTo;
    }

    @NotNull
    public String getBody() {
        return this.body;
    }
}
