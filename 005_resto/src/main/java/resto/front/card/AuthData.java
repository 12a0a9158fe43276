/*
 * Records who confirmed an operation: a required user and, optionally, the card they authorized
 * with. Only the user is exposed through a getter.
 */
package resto.front.card;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;

/**
 * Кто подтвердил операцию: пользователь и карта, которой он авторизовался (если была).
 */
@DataClass
public class AuthData {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private User user;

    @DefaultNull
    @Nullable
    private Card card;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AuthData() {
        user = null;
    }

    /**
     * Card is null when the user did not authorize with a card.
     */
    public AuthData(@org.jetbrains.annotations.NotNull User user, @Nullable Card card) {
        this.user = user;
        this.card = card;
    }

    @org.jetbrains.annotations.NotNull
    public User getUser() {
        return user;
    }
}
