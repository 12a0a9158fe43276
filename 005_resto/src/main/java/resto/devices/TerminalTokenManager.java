package resto.devices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.User;
import resto.utils.log4j.RestoLogger;

/**
 * Tokens issued to terminals: the first token a terminal presents is stored, and from then on every
 * request of that terminal must present the same token. Tokens live as long as the server runs.
 */
public class TerminalTokenManager {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final TerminalTokenManager INSTANCE = new TerminalTokenManager();

    /**
     * Keyed by terminal id.
     */
    private final Map<Guid, Guid> tokens = new ConcurrentHashMap<>();

    private TerminalTokenManager() {
    }

    public boolean isTokenIssued(@NotNull Terminal terminal) {
        return tokens.containsKey(terminal.getId());
    }

    /**
     * False for a terminal that is not registered or has no token issued.
     */
    public boolean isValidToken(@NotNull String launcherId, @NotNull Guid tokenId) {
        final Terminal terminal = Terminal.getByLauncherIdAndRestoreIfDeleted(launcherId);
        // An unregistered terminal, or one with no token, gives false. The lookup also restores a
        // deleted terminal.
        return terminal != null && tokenId.equals(tokens.get(terminal.getId()));
    }

    /**
     * Issues the token to the terminal unless it already has one; the user and address are only
     * logged.
     */
    public void storeToken(@NotNull Terminal terminal, @NotNull Guid tokenId, @Nullable User user, @Nullable String remoteAddr) {
        // putIfAbsent is atomic: when calls race, only the first token is stored. Later tokens are
        // dropped without error and are not logged.
        if (tokens.putIfAbsent(terminal.getId(), tokenId) == null) {
            LOG.info.format("Token %s issued to terminal %s (user: %s, address: %s)", tokenId, terminal, user, remoteAddr);
        }
    }
}
