package resto.replication;

import org.jetbrains.annotations.NotNull;

/**
 * Where and as whom this server calls the services of another server: its base URL (the services are
 * under {@code <url>/services/}), the login and the SHA-1 hash of the password.
 */
public class RemoteServerSettings {

    @NotNull
    private final String url;
    @NotNull
    private final String login;
    @NotNull
    private final String passwordHash;

    /**
     * The url may end in slashes, which the caller strips before adding /services/.
     */
    public RemoteServerSettings(@NotNull String url, @NotNull String login, @NotNull String passwordHash) {
        this.url = url;
        this.login = login;
        this.passwordHash = passwordHash;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    @NotNull
    public String getLogin() {
        return login;
    }

    @NotNull
    public String getPasswordHash() {
        // Sent as is in a request header; no plain password is held here.
        return passwordHash;
    }
}
