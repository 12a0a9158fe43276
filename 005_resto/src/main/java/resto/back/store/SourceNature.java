package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Nature of the raw material a product comes from (used in allergen and origin information).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class SourceNature extends LocalizableNamePersistedEntity {

    /**
     * No-argument constructor for the persistence layer. Code that makes a new source nature
     * should pass the id and name.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected SourceNature() {
    }

    public SourceNature(Guid id, @NotNull String name) {
        super(id, name);
    }
}
