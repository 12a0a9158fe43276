/*
 * Persisted, cached accounting category with an optional code and a system flag, replicated across
 * a franchise as a named entity. Only the constructor that takes the name before the code saves
 * the new object; the other constructors leave saving to the caller. Each setter changes its field
 * between updating() and update().
 */
package resto.back.store;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Accounting category of products (goods, drinks, services...) by which their usage is counted.
 * System categories are created by the server itself.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AccountingCategory extends FranchiseReplicatableNamedEntity implements WithSystem {

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    /**
     * Read through isSystem for WithSystem. It is set only by the four-argument constructor or by
     * setSystem, and is false otherwise.
     */
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AccountingCategory() {
    }

    public AccountingCategory(Guid id, @Nullable String code, @NotNull String name) {
        super(id, name);
        this.code = code;
    }

    /**
     * Makes the category and saves it.
     */
    public AccountingCategory(Guid id, @NotNull LocalizedMessages name, @Nullable String code) {
        super(id, name);
        this.code = code;
        // Saved last, so the code is already set when the category is saved.
        save();
    }

    /**
     * Unlike the other constructor that takes localized names, this one does not save the
     * category.
     */
    public AccountingCategory(Guid id, @Nullable String code, @NotNull LocalizedMessages name, boolean system) {
        super(id, name);
        this.code = code;
        this.system = system;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }
}
