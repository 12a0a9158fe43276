/*
 * Defines how the group and filter strategy that a report field exposes for one custom category
 * list are made.
 */
package resto.back.reports.olap.custom.categories;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.store.CustomCategoryList;
import resto.back.store.ProductTreeEntity;

public interface CustomCategoryStrategiesFactory {
    /**
     * Called for a list each time the provider builds or rebuilds that list's strategies, so it
     * may run many times for the same list.
     */
    FieldGroupStrategy<ProductTreeEntity, String> createGroupStrategy(CustomCategoryList categoryList);

    FieldFilterStrategy<ProductTreeEntity, String, FilterCriteria<String>> createFilterStrategy(CustomCategoryList categoryList);
}
