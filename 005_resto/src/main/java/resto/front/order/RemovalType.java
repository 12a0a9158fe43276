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

    /** The removed items may be written off at the expense of the cafe, the waiter, another user. */
    @Updatable
    @DefaultBool(false)
    private boolean canWriteoffToCafe;

    @Updatable
    @DefaultBool(false)
    private boolean canWriteoffToWaiter;

    @Updatable
    @DefaultBool(false)
    private boolean canWriteoffToUser;

    /**
     * The write-off flags start false; neither constructor sets them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected RemovalType() {
    }

    /**
     * Makes the removal type and saves it.
     */
    public RemovalType(Guid id, @NotNull String name, @Nullable Account account, boolean manual, boolean system) {
        // The constructor saves the entity itself, so callers must not save it again as a new
        // entity.
        super(id, name);
        this.account = account;
        this.manual = manual;
        this.system = system;
        save();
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

    /**
     * There is no setter and the field is not marked Updatable, so the system flag is fixed once
     * created.
     */
    public boolean isSystem() {
        return system;
    }

    /** The removed items are written off (the type has an account to write them off to). */
    public boolean isWriteoff() {
        // Derived from the account alone: setting an account turns write-off on, and clearing it
        // turns write-off off.
        return account != null;
    }

    public void setAccount(@Nullable Account account) {
        // Every setter here changes its field between updating() and update(); a change made
        // outside that pair is not handled as an update.
        updating();
        this.account = account;
        update();
    }

    public void setManual(boolean manual) {
        updating();
        this.manual = manual;
        update();
    }

    public boolean isCanWriteoffToCafe() {
        return canWriteoffToCafe;
    }

    public void setCanWriteoffToCafe(boolean canWriteoffToCafe) {
        updating();
        this.canWriteoffToCafe = canWriteoffToCafe;
        update();
    }

    public boolean isCanWriteoffToWaiter() {
        return canWriteoffToWaiter;
    }

    public void setCanWriteoffToWaiter(boolean canWriteoffToWaiter) {
        updating();
        this.canWriteoffToWaiter = canWriteoffToWaiter;
        update();
    }

    public boolean isCanWriteoffToUser() {
        return canWriteoffToUser;
    }

    public void setCanWriteoffToUser(boolean canWriteoffToUser) {
        updating();
        this.canWriteoffToUser = canWriteoffToUser;
        update();
    }
}
