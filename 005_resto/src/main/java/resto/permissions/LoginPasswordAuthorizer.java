package resto.permissions;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.dao.UsersDao;
import resto.core.RestoServiceLocator;
import resto.front.User;
import resto.front.card.AuthData;

/**
 * Authorizes by the login and the password hash headers: the user with that login must exist and
 * have that password hash (compared ignoring case, as hex digests are).
 */
public class LoginPasswordAuthorizer implements Authorizer {

    @Nullable
    private final String login;
    @Nullable
    private final String passwordHash;

    public LoginPasswordAuthorizer(@Nullable String login, @Nullable String passwordHash) {
        this.login = login;
        this.passwordHash = passwordHash;
    }

    @NotNull
    @Override
    public AuthData authorize() throws AuthException {
        // Empty counts as missing, and both must be present before the user is looked up.
        if (StringUtils.isEmpty(login) || StringUtils.isEmpty(passwordHash)) {
            throw new AuthException("Login and password hash must be specified");
        }
        final User user = RestoServiceLocator.get(UsersDao.class).getUserByLogin(login, UsersDao.EMPLOYEE);
        // An unknown login and a wrong hash raise the same message, naming only the login.
        if (user == null || !passwordHash.equalsIgnoreCase(user.getPasswordHash())) {
            throw new AuthException(String.format("Invalid login or password: %s", login));
        }
        // Never null: a successful login always yields its user.
        return new AuthData(user, null);
    }

    @Override
    public String toString() {
        // Shows only the login and leaves the password hash out.
        return "LoginPasswordAuthorizer{" + login + '}';
    }
}
