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

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Account() {
    }

    protected Account(Guid id, @NotNull String name) {
        super(id, name);
    }

    /** Тип счёта; у счетов, созданных без типа, — null. */
    @Nullable
    public AccountType getType() {
        return type;
    }

    @Nullable
    public Account getParent() {
        return parent;
    }

    /** Счёт склада: на нём хранятся остатки товаров. */
    public boolean isStore() {
        return false;
    }
}
