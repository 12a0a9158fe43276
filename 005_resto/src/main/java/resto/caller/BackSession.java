package resto.caller;

import org.jetbrains.annotations.Nullable;

import resto.front.User;

/**
 * Back-office part of a terminal session: the user working in it.
 */
public class BackSession {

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
}
