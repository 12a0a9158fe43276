package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Счёт плана счетов, между которыми проводятся суммы бухгалтерских транзакций.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Account extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Account() {
    }

    protected Account(Guid id, @NotNull String name) {
        super(id, name);
    }

    /** Счёт склада: на нём хранятся остатки товаров. */
    public boolean isStore() {
        return false;
    }
}
