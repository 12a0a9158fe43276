/*
 * Exposes product tree entities as a report field whose strategy set grows with the custom
 * category lists held by the entity manager. Each instance owns a CustomCategoryStrategiesProvider
 * fed by the inner factory. For every list, the factory builds a group and a filter strategy that
 * are captioned with the list name and read each entity's value in that list. getStrategies merges
 * the inherited strategies with whatever the provider holds at call time. The
 * showOnlyUsedCategories flag is read only when a filter strategy is built, so it must be set
 * before the provider builds strategies to take effect.
 */
package resto.back.reports.olap.custom.categories;

import com.google.common.collect.Sets;

import java.util.Set;

import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.TypicalFieldFilterStrategy;
import resto.back.reports.olap.engine.impl.property.TypicalFieldGroupStrategy;
import resto.back.store.CustomCategoryList;
import resto.back.store.ProductTreeEntity;
import resto.db.EntityManager;
import resto.db.hibernate.Property;
import resto.utils.ColumnType;

public class CustomCategoriesField extends PropertyField<ProductTreeEntity> {
    /**
     * Read by the inner factory each time it builds a filter values provider, not captured once.
     */
    private final EntityManager entityManager;

    private final CustomCategoryStrategiesProvider strategiesProvider;

    private boolean showOnlyUsedCategories = false;

    /**
     * Calls the superclass without a property, yet still wires its own provider, so the per-list
     * strategies are present either way.
     */
    protected CustomCategoriesField(EntityManager entityManager) {
        this.entityManager = entityManager;
        this.strategiesProvider = new CustomCategoryStrategiesProvider(entityManager, new StrategiesFactory());
    }

    public CustomCategoriesField(Property<ProductTreeEntity> property, EntityManager entityManager) {
        super(property);
        this.entityManager = entityManager;
        this.strategiesProvider = new CustomCategoryStrategiesProvider(entityManager, new StrategiesFactory());
    }

    @Override
    public Set<FieldStrategy> getStrategies() {
        // The provider is copied into a new set on each call, so the result reflects the lists
        // known at that moment, and strategies equal by equals collapse into one.
        return Sets.union(super.getStrategies(), Sets.<FieldStrategy>newHashSet(strategiesProvider));
    }

    public boolean isShowOnlyUsedCategories() {
        return showOnlyUsedCategories;
    }

    /**
     * Affects only filter strategies built after this call; strategies already in the provider
     * keep the values provider they were given.
     */
    public void setShowOnlyUsedCategories(boolean showOnlyUsedCategories) {
        this.showOnlyUsedCategories = showOnlyUsedCategories;
    }

    private class StrategiesFactory implements CustomCategoryStrategiesFactory {
        @Override
        public TypicalFieldGroupStrategy<ProductTreeEntity, String> createGroupStrategy(final CustomCategoryList categoryList) {
            TypicalFieldGroupStrategy<ProductTreeEntity, String> groupStrategy =
                new TypicalFieldGroupStrategy<ProductTreeEntity, String>(
                    Helper.getStrategyId(categoryList),
                    CustomCategoriesField.this,
                    ColumnType.STRING,
                    null) {

                    @Override
                    public String getCalculableCaption() {
                        return categoryList.getName();
                    }
                };
            groupStrategy.setReadFunction(Helper.createReadFunction(categoryList));
            return groupStrategy;
        }

        @Override
        public TypicalFieldFilterStrategy<ProductTreeEntity, String, PropertyField<ProductTreeEntity>> createFilterStrategy(final CustomCategoryList categoryList) {
            TypicalFieldFilterStrategy<ProductTreeEntity, String, PropertyField<ProductTreeEntity>> filterStrategy =
                new TypicalFieldFilterStrategy<ProductTreeEntity, String, PropertyField<ProductTreeEntity>>(
                    Helper.getStrategyId(categoryList),
                    CustomCategoriesField.this,
                    ColumnType.STRING,
                    null) {

                    @Override
                    public String getCalculableCaption() {
                        return categoryList.getName();
                    }
                };
            filterStrategy.setReadFunction(Helper.createReadFunction(categoryList));
            // The flag is read here, at build time, and decides which kind of values provider
            // Helper returns.
            filterStrategy.setFilteringValuesProvider(Helper.createFilteringValuesProvider(categoryList, showOnlyUsedCategories, entityManager));
            return filterStrategy;
        }
    }
}
