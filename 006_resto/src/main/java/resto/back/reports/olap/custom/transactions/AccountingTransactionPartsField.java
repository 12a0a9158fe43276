/*
 * A field defined on both parts of an accounting transaction. getPartialProperty derives the FROM
 * or TO property path from the field's own property. createDefaultFilterStrategy builds an
 * AccountingTransactionPartFilterStrategy that takes over the settings of the given group
 * strategy.
 */
package resto.back.reports.olap.custom.transactions;

import java.util.Locale;

import resto.back.accounting.AccountingTransaction;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.impl.property.ComparablePropertyField;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;

public class AccountingTransactionPartsField<T extends Comparable<T>> extends ComparablePropertyField<T> {

    /**
     * Example: part type FROM with the property name "store" gives the path "from.store".
     * Locale.ROOT keeps the lower-casing the same whatever the default locale is.
     */
    public Property<T> getPartialProperty(AccountingTransaction.PartType type) {
        // for now it is only comparable property
        return new ComparableProperty<T>(type.name().toLowerCase(Locale.ROOT) + '.' + getProperty().getName());
    }

    /**
     * Для полей на основе запросов вывода создается задержанная стратегия фильтрации
     * для возможности группировки в БД и фильтрации в памяти.
     */
    @Override
    protected FieldFilterStrategy createDefaultFilterStrategy(FieldGroupStrategy groupStrategy) {
        // The filter takes its id, column type and enum class from the group strategy, so it
        // refers to the same column the group produces.
        AccountingTransactionPartFilterStrategy filterStrategy = new AccountingTransactionPartFilterStrategy(groupStrategy.getId(), this, groupStrategy.getColumnType(), groupStrategy.getEnumClass());
        filterStrategy.setVisibility(groupStrategy.getVisibility());
        filterStrategy.setStartBalanceOptimizable(groupStrategy.isStartBalanceOptimizable());
        // The cast requires the group strategy to be an AccountingTransactionPartPropertyStrategy;
        // any other kind fails here with ClassCastException.
        filterStrategy.setUseAlternativeIfNull(((AccountingTransactionPartPropertyStrategy) groupStrategy).isUseAlternativeIfNull());
        return filterStrategy;
    }
}
