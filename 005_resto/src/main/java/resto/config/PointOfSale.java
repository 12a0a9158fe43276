/*
 * A named point of sale with an optional cash register and an optional concept. The public
 * constructor saves it at once; each setter makes its change between updating() and update(), and
 * both references stay null until set.
 */
package resto.config;

import resto.devices.CashRegister;
import resto.db.Updatable;
import resto.db.DefaultNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Точка продаж ресторана.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PointOfSale extends LocalizableNamePersistedEntity {

    /** Cash register of the point of sale. */
    @Updatable
    @DefaultNull
    @Nullable
    private CashRegister cashRegister;

    /** Concept the point of sale sells in; null for none. */
    @Updatable
    @DefaultNull
    @Nullable
    private Conception conception;

    /**
     * Leaves cashRegister and conception null, their declared defaults.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PointOfSale() {
    }

    /**
     * Makes the point of sale and saves it.
     */
    public PointOfSale(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
        // save() runs after the name and id are set by the superclass constructor.
        save();
    }

    @Nullable
    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public void setCashRegister(@Nullable CashRegister cashRegister) {
        // Same updating(), assign, update() order as setConception.
        updating();
        this.cashRegister = cashRegister;
        update();
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        updating();
        this.conception = conception;
        update();
    }
}
