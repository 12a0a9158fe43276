package resto.config;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Group of restaurant sections. Its default cooking places apply to every section of the group
 * that has none of its own for a cooking place type.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Group extends LocalizableNamePersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<CookingPlaceType, CookingPlaceTypeSettings> defaultCookingPlaceMap = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Group() {
    }

    /**
     * Returns the live map.
     */
    @org.jetbrains.annotations.NotNull
    public Map<CookingPlaceType, CookingPlaceTypeSettings> getDefaultCookingPlaceMap() {
        return defaultCookingPlaceMap;
    }
}
