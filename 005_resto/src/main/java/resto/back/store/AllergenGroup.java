/*
 * Persisted, cached allergen group with an optional code, replicated across a franchise as a named
 * entity.
 */
package resto.back.store;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Group of allergens (celery, cereals, eggs...) a product may contain.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AllergenGroup extends FranchiseReplicatableNamedEntity {

    /**
     * Optional, editable code of the group; null when there is none.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AllergenGroup() {
    }

    /**
     * Neither constructor saves the group, so the caller must save it; the code may be null.
     */
    public AllergenGroup(Guid id, @Nullable String code, @NotNull String name) {
        super(id, name);
        this.code = code;
    }

    public AllergenGroup(Guid id, @Nullable String code, @NotNull LocalizedMessages name) {
        super(id, name);
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * The new code is assigned between updating() and update(); writing the field directly would
     * bypass both calls.
     */
    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }
}
