package resto.back.employees.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.front.User;

/**
 * Поиск пользователей, загруженных в память.
 */
public class UsersDao {

    /** Отбирает сотрудников. */
    public static final Predicate<User> EMPLOYEE = User::isEmployee;

    /**
     * Each lookup scans every user the entity manager holds.
     */
    @NotNull
    private final EntityManager entityManager;

    public UsersDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Неудалённый пользователь с заданным логином (а если логин не задан — кодом), прошедший
     * фильтр; null, если такого нет.
     */
    @Nullable
    public User getUserByLogin(@NotNull String login, @NotNull Predicate<? super User> filter) {
        // Returns the first match in getAll's order. With duplicate logins, which user is found
        // depends on that order.
        for (User user : entityManager.getAll(User.class)) {
            // Objects.equals lets a user with a null login name or code be tested without error;
            // such a user never matches a non-null login.
            if (!user.isDeleted() && Objects.equals(user.getLoginNameOrCode(), login) && filter.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** Неудалённые пользователи, прошедшие фильтр. */
    @NotNull
    public List<User> getBy(@NotNull Predicate<? super User> filter) {
        // A fresh list on every call, so callers may change it.
        List<User> result = new ArrayList<>();
        for (User user : entityManager.getAll(User.class)) {
            if (!user.isDeleted() && filter.test(user)) {
                result.add(user);
            }
        }
        return result;
    }

    /** Неудалённый пользователь (контрагент) с заданным GLN; null, если такого нет. */
    @Nullable
    public User getUserByGln(@NotNull String gln) {
        for (User user : entityManager.getAll(User.class)) {
            // The call is made on the argument, so users without a GLN are skipped without error.
            if (!user.isDeleted() && gln.equals(user.getGln())) {
                return user;
            }
        }
        return null;
    }

    /** Неудалённые пользователи (контрагенты) с заданными ИНН и КПП (КПП может быть не задан). */
    @NotNull
    public Set<User> searchByInnAndKpp(@NotNull String inn, @Nullable String kpp) {
        // A set, so each user appears once.
        final Set<User> result = new HashSet<>();
        for (User user : entityManager.getAll(User.class)) {
            // A null kpp matches only users whose reason code is also null, not every user with
            // the INN.
            if (!user.isDeleted() && inn.equals(user.getTaxpayerIdNumber()) && Objects.equals(user.getAccountingReasonCode(), kpp)) {
                result.add(user);
            }
        }
        return result;
    }
}
