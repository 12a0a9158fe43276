/*
 * Pairs an employee with the role they worked in as an immutable value built only through of(), so
 * it can serve as a map key or set element. Equality and hash take both parts, and a null role
 * matches only another null role.
 */
package resto.back.employees;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.Role;
import resto.front.User;

/**
 * An employee together with the role they worked in; the role may be unknown (null).
 */
public final class UserAndRole {

    @NotNull
    private final User user;
    @Nullable
    private final Role role;

    private UserAndRole(@NotNull User user, @Nullable Role role) {
        this.user = user;
        this.role = role;
    }

    @NotNull
    public static UserAndRole of(@NotNull User user, @Nullable Role role) {
        return new UserAndRole(user, role);
    }

    @NotNull
    public User getUser() {
        return user;
    }

    @Nullable
    public Role getRole() {
        return role;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserAndRole)) {
            return false;
        }
        UserAndRole other = (UserAndRole) o;
        // The user is never null by contract, so equals is called on it directly, while
        // Objects.equals lets two unknown roles match.
        return user.equals(other.user) && Objects.equals(role, other.role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, role);
    }

    @Override
    public String toString() {
        // String concatenation prints an unknown role as "null", for example "user/null".
        return user + "/" + role;
    }
}
