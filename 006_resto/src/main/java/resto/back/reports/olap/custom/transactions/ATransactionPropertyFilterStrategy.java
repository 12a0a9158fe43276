/*
 * Turns a report filter on one field into a Hibernate criterion against the accounting transaction
 * part selected by the query type. It is built from an existing typical filter strategy, whose id,
 * field, column type, enum class and filtering values provider it copies, plus a query type and a
 * fallback flag. When the flag is set and the query type has a to-flag, the criterion targets a
 * coalesce of the part and counter-part properties instead of the part property alone. It also
 * reports that in-memory filtering is required on top of the criterion.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Objects;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.TypicalFieldFilterStrategy;
import resto.db.hibernate.Property;

public class ATransactionPropertyFilterStrategy
        extends TypicalFieldFilterStrategy<Comparable<?>, Comparable<?>, PropertyField<?>> {

    /**
     * Null after the no-argument constructor despite the annotation; it must be set through the
     * setter before createCriterion, and the getter throws IllegalStateException until then.
     */
    @NotNull
    private AccountingTransactionQueryType accountingTransactionQueryType = null;
    /**
     * When true, the criterion falls back to the counter part's value wherever the part's own
     * value is null.
     */
    private boolean useAlternativeIfNull;

    public ATransactionPropertyFilterStrategy() {
        super();
    }

    public ATransactionPropertyFilterStrategy(TypicalFieldFilterStrategy<Comparable<?>, Comparable<?>, ?> base,
                                               @NotNull AccountingTransactionQueryType atQueryType,
                                               boolean useAlternativeIfNull) {

        super(base.getId(), base.getField(), base.getColumnType(), base.getEnumClass());
        this.accountingTransactionQueryType = atQueryType;
        this.useAlternativeIfNull = useAlternativeIfNull;
        setFilteringValuesProvider(base.getFilteringValuesProvider());
    }

    @Override
    public boolean isInMemoryFilterRequired() {
        return true;
    }

    @Override
    public Criterion createCriterion(FilterCriteria criteria) {

        Property property = getProperty();
        // With no property behind the field, null is returned and no database criterion is built.
        if (property != null) {

            Function<Comparable<?>, Collection<Comparable<?>>> inverseFunction = getInverseFunction();
            AccountingTransaction.Part part = Objects.requireNonNull(accountingTransactionQueryType.getPartProperties(true),
                    () -> "accountingTransactionQueryType is not initialized");
            // The part property is looked up by the name of the field's own property, not by the
            // field id as the sibling strategies do.
            Property<?> projection = part.getProperty(property.getName());

            if (useAlternativeIfNull && accountingTransactionQueryType.getToFlag() != null) {
                projection = ATransactionPropertyStrategy.getCoalesceProperty(getField(), accountingTransactionQueryType);
            }

            // A non-null inverse function is handed to the criteria together with the projection;
            // without one, only the projection is passed.
            return inverseFunction != null
                    ? criteria.createCriterion(projection, inverseFunction)
                    : criteria.createCriterion(projection);
        } else {
            return null;
        }
    }

    /**
     * Throws IllegalStateException for an unset query type instead of returning null.
     */
    public @NotNull AccountingTransactionQueryType getAccountingTransactionQueryType() {

        AccountingTransactionQueryType accountingTransactionQueryType = this.accountingTransactionQueryType;
        if (accountingTransactionQueryType == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null",
                                  "resto/back/reports/olap/custom/transactions/ATransactionPropertyFilterStrategy",
                                  "getAccountingTransactionQueryType"));
        }
        return accountingTransactionQueryType;
    }

    /**
     * Null is rejected with IllegalArgumentException, so once set the field cannot go back to null
     * through this method.
     */
    public void setAccountingTransactionQueryType(
            @NotNull AccountingTransactionQueryType accountingTransactionQueryType) {
        if (accountingTransactionQueryType == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                                  "accountingTransactionQueryType",
                                  "resto/back/reports/olap/custom/transactions/ATransactionPropertyFilterStrategy",
                                  "setAccountingTransactionQueryType"));
        }
        this.accountingTransactionQueryType = accountingTransactionQueryType;
    }

}
