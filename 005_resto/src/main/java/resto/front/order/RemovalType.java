package resto.front.order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Reason an item is removed from an order, chosen from a list the back office keeps.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class RemovalType extends LocalizableNamePersistedEntity {

    /** The account the removed items are written off to; null: they are not written off. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account account;

    /** The reason may be chosen by a user. */
    @Updatable
    @DefaultBool(false)
    private boolean manual;

    /** A reason made by the server itself, which users can't delete. */
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected RemovalType() {
    }

    /**
     * Makes the removal type and saves it.
     */
    public RemovalType(Guid id, @NotNull LocalizedMessages name, @Nullable Account account, boolean manual, boolean system) {
        super(id, name);
        this.account = account;
        this.manual = manual;
        this.system = system;
        save();
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isSystem() {
        return system;
    }
}
