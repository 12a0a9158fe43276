package resto.config;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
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

    /** Подразделение, к которому относится группа. */
    @Updatable
    @Nullable
    private DepartmentEntity department;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Group() {
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /**
     * Returns the live map.
     */
    @org.jetbrains.annotations.NotNull
    public Map<CookingPlaceType, CookingPlaceTypeSettings> getDefaultCookingPlaceMap() {
        return defaultCookingPlaceMap;
    }
}
