/*
 * Chart-of-accounts entry with a localizable name, an optional type, parent group, code and
 * comment. Some constructors only build the object, while the public one taking LocalizedMessages
 * also saves it. No constructor sets the parent; setParent does. Each setter changes its field
 * between the inherited updating() and update() calls.
 */
package resto.back.accounting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Счёт плана счетов, между которыми проводятся суммы бухгалтерских транзакций.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Account extends LocalizableNamePersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private AccountType type;

    /** Группа счетов, в которую входит счёт. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account parent;

    /** Код счёта в плане счетов, например "1.13". */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @Updatable
    @DefaultNull
    @Nullable
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Account() {
    }

    /**
     * Builds from a plain name and, unlike the LocalizedMessages constructor below, does not call
     * save().
     */
    public Account(Guid id, @Nullable AccountType type, @Nullable String code, @NotNull String name, @Nullable String comment) {
        super(id, name);
        this.type = type;
        this.code = code;
        this.comment = comment;
    }

    /**
     * Makes the account and saves it.
     */
    public Account(Guid id, @NotNull LocalizedMessages name, @Nullable AccountType type, @Nullable String code,
                   @Nullable String comment) {
        this(id, name, type, code);
        this.comment = comment;
        // save() comes last so the stored record already holds the comment.
        save();
    }

    protected Account(Guid id, @NotNull LocalizedMessages name, @Nullable AccountType type, @Nullable String code) {
        super(id, name);
        this.type = type;
        this.code = code;
    }

    /**
     * Leaves type, code and comment null.
     */
    protected Account(Guid id, @NotNull String name) {
        super(id, name);
    }

    /** Тип счёта; у счетов, созданных без типа, — null. */
    @Nullable
    public AccountType getType() {
        return type;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public Account getParent() {
        return parent;
    }

    /** Счёт склада: на нём хранятся остатки товаров. */
    public boolean isStore() {
        // A plain Account answers false.
        return false;
    }

    public void setParent(@Nullable Account parent) {
        // Call updating() before changing the field and update() after it; setCode follows the
        // same order.
        updating();
        this.parent = parent;
        update();
    }

    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }
}
