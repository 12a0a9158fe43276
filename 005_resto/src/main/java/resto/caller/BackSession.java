package resto.caller;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.User;
import resto.front.card.AuthData;
import resto.permissions.AuthException;
import resto.permissions.Authorizer;

/**
 * Back-office part of a terminal session: the user working in it.
 */
public class BackSession {

    /**
     * volatile, so a user set by one thread is seen by other threads reading getUserSafe without
     * locking.
     */
    @Nullable
    private volatile User user;

    public BackSession() {
    }

    /** The user of the session, or null while nobody has logged in. */
    @Nullable
    public User getUserSafe() {
        return user;
    }

    public void setUser(@Nullable User user) {
        this.user = user;
    }

    /**
     * Checks who works in the session with the authorizer and makes that user the session's user;
     * an authorizer that allows work without a user leaves the session without one.
     *
     * @throws AuthException when the authorizer refuses
     */
    public void authorize(@NotNull Authorizer authorizer) throws AuthException {
        AuthData authData = authorizer.authorize();
        // A null result clears any earlier user instead of keeping it. If authorize throws, the
        // user is left unchanged.
        setUser(authData == null ? null : authData.getUser());
    }
}
