/*
 * Filters report rows by a field that exists on both the FROM and the TO part of an accounting
 * transaction. createCriterion builds one database criterion per part and joins them with OR, so a
 * transaction is kept when either part matches. isInMemoryFilterRequired returns true, which asks
 * the engine to filter again in memory after loading. getProjection returns null, so the strategy
 * adds no query column of its own. createSubReportOptimizableFilter passes this strategy, the
 * query type and the useAlternativeIfNull flag to an ATransactionPropertyFilterStrategy.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.TypicalFieldFilterStrategy;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

public class AccountingTransactionPartFilterStrategy extends TypicalFieldFilterStrategy<Comparable<?>, Comparable<?>, AccountingTransactionPartsField>
        implements WithSubReportOptimizableFilter {
    /**
     * AccountingTransactionPartsField copies this flag from the group strategy, and it is handed
     * on to the optimizable filter; this class only stores it and never reads it otherwise.
     */
    private boolean useAlternativeIfNull;
    public AccountingTransactionPartFilterStrategy() {
    }

    public AccountingTransactionPartFilterStrategy(String id, AccountingTransactionPartsField field, ColumnType columnType, @Nullable Class<Comparable<?>> enumClass) {
        super(id, field, columnType, enumClass);
    }

    @Override
    public ATransactionPropertyFilterStrategy createSubReportOptimizableFilter(AccountingTransactionQueryType atQueryType) {
        return new ATransactionPropertyFilterStrategy(this, atQueryType, isUseAlternativeIfNull());
    }

    @Override
    public boolean isInMemoryFilterRequired() {
        // The OR criterion keeps any transaction where at least one of the two parts matches, so
        // the database pass cannot narrow rows per part and the in-memory pass is requested on top
        // of it.
        return true;
    }

    @Override
    public TypedProjection<Comparable<?>> getProjection(ReportBuilder reportBuilder) {
        // Returning null means this filter puts no column into the query's projection list.
        return null;
    }

    @Override
    public Criterion createCriterion(FilterCriteria criteria) {
        Property propertyFrom = getField().<Comparable<?>>getPartialProperty(AccountingTransaction.PartType.FROM);
        Property propertyTo = getField().<Comparable<?>>getPartialProperty(AccountingTransaction.PartType.TO);
        // When an inverse function exists, both per-part criteria are built with it; otherwise
        // both use the plain form, so the FROM and TO criteria are always built the same way.
        Function<Comparable<?>, Collection<Comparable<?>>> inverseFunction = getInverseFunction();
        Iterable<Criterion> criterions = inverseFunction != null ? Lists
                .newArrayList(criteria.createCriterion(propertyFrom, inverseFunction), criteria
                        .createCriterion(propertyTo, inverseFunction)) : Lists
                .newArrayList(criteria.createCriterion(propertyFrom), criteria.createCriterion(propertyTo));
        // Example: a filter on store A keeps a transaction with FROM store A and TO store B,
        // because only one of the two OR branches has to match.
        return HibernateUtil.or(criterions);
    }

    /**
     * В двое больше аргументов, чем в базовом
     */
    @Override
    public int getCriterionParametersCount(@NotNull ReportBuilder reportBuilder, @NotNull FilterCriteria<Comparable<?>> comparableFilterCriteria) {
        // This count must match the two criteria that createCriterion joins with OR. For example,
        // if the base filter binds 3 parameters, the OR of the FROM and TO criteria binds 6.
        return 2 * super.getCriterionParametersCount(reportBuilder, comparableFilterCriteria);
    }

    public boolean isUseAlternativeIfNull() {
        return useAlternativeIfNull;
    }

    public void setUseAlternativeIfNull(boolean useAlternativeIfNull) {
        this.useAlternativeIfNull = useAlternativeIfNull;
    }
}
