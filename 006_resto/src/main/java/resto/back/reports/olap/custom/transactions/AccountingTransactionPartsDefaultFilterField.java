/*
 * Variant of the parts field whose default filter is the after-load filter from
 * createFieldAfterLoadFilterStrategy, instead of the parent's OR-of-parts database filter.
 */
package resto.back.reports.olap.custom.transactions;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;

public class AccountingTransactionPartsDefaultFilterField<T extends Comparable<T>> extends AccountingTransactionPartsField<T> {
    @Override
    protected FieldFilterStrategy createDefaultFilterStrategy(FieldGroupStrategy groupStrategy) {
        return createFieldAfterLoadFilterStrategy(groupStrategy);
    }
}
