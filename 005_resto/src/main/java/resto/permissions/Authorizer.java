package resto.permissions;

import org.jetbrains.annotations.Nullable;

import resto.front.card.AuthData;

/**
 * One way of checking who sends a request.
 */
public interface Authorizer {

    /**
     * Returns the authenticated user, or null when the request is allowed without one; throws when
     * the request is refused.
     */
    @Nullable
    AuthData authorize() throws AuthException;
}
