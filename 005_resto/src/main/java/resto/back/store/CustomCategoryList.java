/*
 * Persisted, cached user-defined list of category values. Each value points to its list, and the
 * list finds its values by scanning.
 */
package resto.back.store;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * User-defined list (reference book) of product categories; its values are CustomCategoryValue.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CustomCategoryList extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CustomCategoryList() {
    }

    public CustomCategoryList(Guid id, @NotNull String name) {
        super(id, name);
    }

    /** Не удалённые значения этого списка. */
    @NotNull
    public Collection<CustomCategoryValue> getValues() {
        // Each call walks all the not-deleted CustomCategoryValue objects in the EntityManager and
        // keeps those whose list equals this one. The cost therefore grows with the number of
        // values, and values with a null list are never returned.
        return RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(CustomCategoryValue.class).stream()
                .filter(value -> this.equals(value.getCategoryList()))
                .collect(Collectors.toList());
    }
}
