package resto.config;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Расположение (точка) группы, под которым её знает внешняя система: группы отчётов находят по
 * идентификатору расположения.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class GroupLocation extends LocalizableNamePersistedEntity {

    /**
     * Stays null until set; groups are found by this id, so a group without one cannot be found
     * that way.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String locationId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected GroupLocation() {
    }

    /**
     * Null when the group has no location id.
     */
    @Nullable
    public String getLocationId() {
        return locationId;
    }
}
