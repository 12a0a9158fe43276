package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Unit in which amounts of a product are measured (kg, l, portion...).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MeasureUnit extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MeasureUnit() {
    }

    public MeasureUnit(Guid id, @NotNull String name) {
        super(id, name);
    }

    public MeasureUnit(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }
}
