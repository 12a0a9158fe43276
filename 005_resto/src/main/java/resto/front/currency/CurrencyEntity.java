/*
 * Stores an extra currency that orders can be paid in, as a persisted entity with a localizable
 * name and an ISO code. Through getIsoName it serves as CurrencyInfo, like the corporation's own
 * currency.
 */
package resto.front.currency;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Валюта, в которой могут оплачиваться заказы (кроме основной валюты корпорации).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CurrencyEntity extends LocalizableNamePersistedEntity implements CurrencyInfo {

    /** Код валюты по ISO 4217. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String isoName = "";

    /**
     * Leaves the ISO name as an empty string.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CurrencyEntity() {
    }

    public CurrencyEntity(Guid id, @org.jetbrains.annotations.NotNull String name,
                          @org.jetbrains.annotations.NotNull String isoName) {
        super(id, name);
        // The ISO name is fixed here; the class has no setter for it.
        this.isoName = isoName;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getIsoName() {
        return isoName;
    }
}
