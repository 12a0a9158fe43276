/*
 * Exposes custom category lists as strategies on an accounting transaction part field, using the
 * same provider and factory wiring as the product field. Each list gets a group and a filter
 * strategy of the accounting transaction part kind. Both are captioned with the list name and read
 * the category value through the product-typed read function. The group strategy also receives the
 * field's negotiation aggregation ids and null-alternative flag at build time, so those setters
 * must run before the provider builds strategies for the values to reach them.
 */
package resto.back.reports.olap.custom.categories;

import com.google.common.collect.Sets;

import java.util.Set;

import resto.back.reports.olap.custom.transactions.AccountingTransactionPartFilterStrategy;
import resto.back.reports.olap.custom.transactions.AccountingTransactionPartPropertyGroupStrategy;
import resto.back.reports.olap.custom.transactions.AccountingTransactionPartsField;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.store.CustomCategoryList;
import resto.db.EntityManager;
import resto.utils.ColumnType;

public class TransactionCustomCategoriesField extends AccountingTransactionPartsField {
    private final EntityManager entityManager;

    private final CustomCategoryStrategiesProvider strategiesProvider;

    /**
     * No setter exists in this class, so this stays false. Filter values therefore always come
     * from CustomCategoryFilterValuesProvider, which lists every name defined in each list.
     */
    private boolean showOnlyUsedCategories = false;

    /**
     * Handed to each group strategy when it is built; reassigning the field later does not reach
     * strategies already built.
     */
    private Set<String> negotiationAgregationFieldIds;

    /**
     * Read only when a group strategy is built, like the aggregation ids.
     */
    private boolean useAlternativeIfNull;

    public TransactionCustomCategoriesField(EntityManager entityManager) {
        this.entityManager = entityManager;
        this.strategiesProvider = new CustomCategoryStrategiesProvider(entityManager, new StrategiesFactory());
    }

    @Override
    public Set<FieldStrategy> getStrategies() {
        // Same snapshot union as the product field: the provider is copied on each call.
        return Sets.union(super.getStrategies(), Sets.<FieldStrategy>newHashSet(strategiesProvider));
    }

    public void setNegotiationAgregationFieldIds(Set<String> negotiationAgregationFieldIds) {
        this.negotiationAgregationFieldIds = negotiationAgregationFieldIds;
    }

    public Set<String> getNegotiationAgregationFieldIds() {
        return negotiationAgregationFieldIds;
    }

    public void setUseAlternativeIfNull(boolean useAlternativeIfNull) {
        this.useAlternativeIfNull = useAlternativeIfNull;
    }

    public boolean getUseAlternativeIfNull() {
        return useAlternativeIfNull;
    }

    private class StrategiesFactory implements CustomCategoryStrategiesFactory {
        @Override
        public FieldGroupStrategy createGroupStrategy(final CustomCategoryList categoryList) {
            AccountingTransactionPartPropertyGroupStrategy groupStrategy =
                new AccountingTransactionPartPropertyGroupStrategy(
                    Helper.getStrategyId(categoryList),
                    TransactionCustomCategoriesField.this,
                    ColumnType.STRING,
                    null) {

                    @Override
                    public String getCalculableCaption() {
                        return categoryList.getName();
                    }
                };
            groupStrategy.setNegotiationAgregationFieldIds(negotiationAgregationFieldIds);
            groupStrategy.setUseAlternativeIfNull(useAlternativeIfNull);
            // The raw cast lets a ProductTreeEntity function stand where the strategy expects its
            // own type. If the function is applied to an object that is not a ProductTreeEntity,
            // the bridge method throws ClassCastException.
            groupStrategy.setReadFunction((com.google.common.base.Function) Helper.createReadFunction(categoryList));
            return groupStrategy;
        }

        @Override
        public FieldFilterStrategy createFilterStrategy(final CustomCategoryList categoryList) {
            AccountingTransactionPartFilterStrategy filterStrategy = new AccountingTransactionPartFilterStrategy(
                Helper.getStrategyId(categoryList),
                TransactionCustomCategoriesField.this,
                ColumnType.STRING,
                null) {

                @Override
                public String getCalculableCaption() {
                    return categoryList.getName();
                }
            };
            // Uses the same read function as the group strategy, so filtering and grouping agree
            // on a row's value.
            filterStrategy.setReadFunction((com.google.common.base.Function) Helper.createReadFunction(categoryList));
            // the transaction strategy takes an untyped provider, so the product-typed one is cast through the raw type
            filterStrategy.setFilteringValuesProvider((FilteringValuesProvider<Comparable<?>, Comparable<?>>) (FilteringValuesProvider) Helper.createFilteringValuesProvider(categoryList, showOnlyUsedCategories, entityManager));
            return filterStrategy;
        }
    }
}
