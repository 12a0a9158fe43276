package resto.front.delivery;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Reason a delivery order is cancelled, chosen from a list the back office keeps.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliveryCancelCause extends LocalizableNamePersistedEntity {

    /** A cause the server itself gives, not chosen by users. */
    @Updatable
    @DefaultBool(false)
    private boolean system;

    /** A cause kept for the server's own use, which users can't change or delete. */
    @Updatable
    @DefaultBool(false)
    private boolean reserved;

    /**
     * For the persistence layer; leaves the name unset.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliveryCancelCause() {
    }

    /**
     * Both flags start false, as their DefaultBool says.
     */
    public DeliveryCancelCause(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name) {
        super(id, name);
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        // The change goes between updating() and update(); keep that order in any new setter of
        // this class.
        updating();
        this.system = system;
        update();
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        updating();
        this.reserved = reserved;
        update();
    }
}
