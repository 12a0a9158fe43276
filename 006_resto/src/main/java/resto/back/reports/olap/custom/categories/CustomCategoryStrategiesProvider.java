/*
 * Keeps, for each custom category list, the group and filter strategy made by a factory, and hands
 * them out as an iterable. The listeners registered in the constructor drive all building. An
 * entity load rebuilds strategies for every non-deleted list, creating a list builds its pair, and
 * deleting a list drops it. Nothing is held until one of those events fires. The listeners and
 * iteration share a single multimap, which is locked on itself.
 */
package resto.back.reports.olap.custom.categories;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Iterator;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.store.CustomCategoryList;
import resto.back.store.ProductTreeEntity;
import resto.db.EmptyObjectEventListener;
import resto.db.EntityManager;

class CustomCategoryStrategiesProvider implements Iterable<FieldStrategy> {
    @NotNull
    private final EntityManager entityManager;

    @NotNull
    private final CustomCategoryStrategiesFactory factory;

    private boolean showOnlyUsedCategories = false;

    @GuardedBy("generatedStrategies")
    private final Multimap<CustomCategoryList, FieldStrategy> generatedStrategies = ArrayListMultimap.create();

    public CustomCategoryStrategiesProvider(@NotNull EntityManager entityManager, @NotNull CustomCategoryStrategiesFactory factory) {
        this.entityManager = entityManager;
        this.factory = factory;

        this.entityManager.addListener(CustomCategoryList.class, new ChangesListener());
        // Registered once per provider, so every field instance adds its own pair of listeners to
        // the entity manager.
        this.entityManager.addEntityLoadListener(() -> {buildStrategies();});
    }

    @Override
    public Iterator<FieldStrategy> iterator() {
        synchronized (generatedStrategies) {
            // Copies under the lock, so callers iterate a snapshot without holding the lock and
            // never see listener changes in the middle of an iteration.
            return Lists.newArrayList(generatedStrategies.values()).iterator();
        }
    }

    private void buildStrategies() {
        Iterable<CustomCategoryList> categoryLists = entityManager.getAllNotDeletedCopy(CustomCategoryList.class);
        for (CustomCategoryList categoryList : categoryLists) {
            buildStrategiesForCategoryList(categoryList);
        }
    }

    private void buildStrategiesForCategoryList(CustomCategoryList categoryList) {
        // Strategies are built outside the lock, which keeps factory work off the critical
        // section; only the swap below is locked.
        FieldGroupStrategy<ProductTreeEntity, String> groupStrategy = factory.createGroupStrategy(categoryList);
        FieldFilterStrategy<ProductTreeEntity, String, FilterCriteria<String>> filterStrategy = factory.createFilterStrategy(categoryList);
        synchronized (generatedStrategies) {
            // ArrayListMultimap keeps duplicates. Without removeAll, a list built on creation and
            // built again on a load would hold four strategies instead of two.
            generatedStrategies.removeAll(categoryList);
            generatedStrategies.put(categoryList, groupStrategy);
            generatedStrategies.put(categoryList, filterStrategy);
        }
    }

    public boolean isShowOnlyUsedCategories() {
        return showOnlyUsedCategories;
    }

    public void setShowOnlyUsedCategories(boolean showOnlyUsedCategories) {
        this.showOnlyUsedCategories = showOnlyUsedCategories;
    }

    private class ChangesListener extends EmptyObjectEventListener<CustomCategoryList> {
        @Override
        public void onCreated(CustomCategoryList entity) {
            buildStrategiesForCategoryList(entity);
        }

        @Override
        public void onDeleted(CustomCategoryList entity) {
            synchronized (generatedStrategies) {
                // Removes both strategies for the list. A later load does not bring them back,
                // because only non-deleted lists are rebuilt.
                generatedStrategies.removeAll(entity);
            }
        }
    }
}
