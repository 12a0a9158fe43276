/*
 * Keeps a named, franchise-replicated group that gives its alcohol classes an AlcoholType, which
 * AlcoholService reads through product, class and group to select products.
 */
package resto.back.store.alcohol;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;

/**
 * Group of alcohol classes of one alcohol type.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AlcoholClassGroup extends FranchiseReplicatableNamedEntity {

    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private AlcoholType type = AlcoholType.STRONG;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AlcoholClassGroup() {
    }

    public AlcoholClassGroup(Guid id, @NotNull String name, @NotNull AlcoholType type) {
        super(id, name);
        this.type = type;
    }

    @NotNull
    public AlcoholType getType() {
        return type;
    }

    public void setType(@NotNull AlcoholType type) {
        updating();
        this.type = type;
        update();
    }
}
