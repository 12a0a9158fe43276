package resto.back.accounting;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Счёт плана счетов, между которыми проводятся суммы бухгалтерских транзакций.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Account extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Account() {
    }

    protected Account(Guid id) {
        super(id);
    }

    /** Счёт склада: на нём хранятся остатки товаров. */
    public boolean isStore() {
        return false;
    }
}
