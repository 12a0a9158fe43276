package resto.front.setup;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.RestaurantSection;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Быстрое меню фронта для торгового предприятия и секции. Для каждой пары подразделение-секция
 * действует не более одного неудалённого набора.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class QuickLabels extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @Updatable
    @DefaultNull
    @Nullable
    private RestaurantSection section;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected QuickLabels() {
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public RestaurantSection getSection() {
        return section;
    }
}
