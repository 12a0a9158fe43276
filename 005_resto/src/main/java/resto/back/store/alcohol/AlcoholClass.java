/*
 * Keeps an alcohol class as a named, franchise-replicated entity with an optional code,
 * description and group. One constructor takes the name as plain text; the other wraps either a
 * message resource or the text in a LocalizableValue and also sets the group. Every setter places
 * its assignment between updating() and update(). Code lookups compare against getCode, and
 * AlcoholService follows getAlcoholClassGroup to the group's type.
 */
package resto.back.store.alcohol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Class of alcoholic products by the state classifier (vodka, wine, beer...), given by its code.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AlcoholClass extends FranchiseReplicatableNamedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @Updatable
    @DefaultNull
    @Nullable
    private String description;

    @Updatable
    @DefaultNull
    @Nullable
    private AlcoholClassGroup alcoholClassGroup;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AlcoholClass() {
    }

    /**
     * Description and group stay null here, so AlcoholService skips products of a class made this
     * way until a group is set.
     */
    public AlcoholClass(Guid id, @Nullable String code, @NotNull String name) {
        super(id, name);
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * @param nameResId resource of the name, or null for the name given as text
     */
    public AlcoholClass(Guid id, @Nullable String code, @NotNull String name, @Nullable LocalizedMessages nameResId,
                        @NotNull AlcoholClassGroup alcoholClassGroup) {
        // The resource wins: when nameResId is non-null, the name text is not passed to the parent
        // at all.
        super(id, nameResId == null ? new LocalizableValue(name) : new LocalizableValue(nameResId));
        this.code = code;
        this.alcoholClassGroup = alcoholClassGroup;
    }

    public void setCode(@Nullable String code) {
        // Keep the assignment between updating() and update(), in the same order as the other
        // setters of this class.
        updating();
        this.code = code;
        update();
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        updating();
        this.description = description;
        update();
    }

    /**
     * Can return null despite the missing annotation, either after the three-argument constructor
     * or after setAlcoholClassGroup(null).
     */
    public AlcoholClassGroup getAlcoholClassGroup() {
        return alcoholClassGroup;
    }

    public void setAlcoholClassGroup(@Nullable AlcoholClassGroup alcoholClassGroup) {
        updating();
        this.alcoholClassGroup = alcoholClassGroup;
        update();
    }
}
