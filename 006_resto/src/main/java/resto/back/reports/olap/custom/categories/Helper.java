/*
 * Shared builders used by both category fields' factories, so their strategies read, identify and
 * filter values the same way.
 */
package resto.back.reports.olap.custom.categories;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.impl.filter.PersistedEntityFilterValuesProvider;
import resto.back.store.CustomCategoryList;
import resto.back.store.ProductTreeEntity;
import resto.db.EntityManager;

class Helper {
    static CustomCategoryReadFunction createReadFunction(CustomCategoryList categoryList) {
        return new CustomCategoryReadFunction(categoryList);
    }

    /**
     * With the flag set, the values come from a PersistedEntityFilterValuesProvider over product
     * tree entities that uses the same read function; otherwise every name defined in the list is
     * offered.
     */
    static FilteringValuesProvider<String, ProductTreeEntity> createFilteringValuesProvider(final CustomCategoryList categoryList, boolean showOnlyUsedCategories, EntityManager entityManager) {
        return showOnlyUsedCategories ?
               new PersistedEntityFilterValuesProvider<>(ProductTreeEntity.class, createReadFunction(categoryList)) :
               new CustomCategoryFilterValuesProvider(entityManager, categoryList);
    }

    /**
     * The group and filter strategy of one list get the same id, taken from the list's own id.
     */
    static String getStrategyId(CustomCategoryList categoryList) {
        return categoryList.getId().format();
    }
}
