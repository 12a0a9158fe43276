package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Named schema of modifiers that can be assigned to many products at once.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ModifierSchema extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ModifierSchema() {
    }

    public ModifierSchema(Guid id, @NotNull String name) {
        super(id, name);
    }
}
