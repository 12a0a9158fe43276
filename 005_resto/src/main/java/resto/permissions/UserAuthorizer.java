package resto.permissions;

import org.jetbrains.annotations.NotNull;

import resto.front.User;
import resto.front.card.AuthData;

/**
 * Authorizes a user known beforehand, for work the server does on its own behalf (jobs,
 * maintenance) rather than on a client's request.
 */
public class UserAuthorizer implements Authorizer {

    @NotNull
    private final User user;

    public UserAuthorizer(@NotNull User user) {
        this.user = user;
    }

    @NotNull
    @Override
    public AuthData authorize() {
        // Never refuses: the user is given up front and no credentials are checked.
        return new AuthData(user, null);
    }

    @Override
    public String toString() {
        // Shows the user's own string form.
        return "UserAuthorizer{" + user + '}';
    }
}
