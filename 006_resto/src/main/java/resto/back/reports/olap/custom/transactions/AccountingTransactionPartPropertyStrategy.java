/*
 * Base class for report strategies whose raw value is a pair: the FROM-part value and the TO-part
 * value of a transaction. processCriteriaResult reads the pair from the query result, can swap it,
 * can fill a missing side, and applies the read function. preprocess then turns each primary row
 * into two rows, one with the FROM value of every such strategy and one with the TO values. In the
 * FROM row it also negates the aggregation values listed by id. Splitting happens once per
 * dataset: the first strategy to preprocess splits the rows for all of them, and later ones find
 * non-pair values and skip.
 */
package resto.back.reports.olap.custom.transactions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.db.hibernate.CriteriaResult;
import resto.utils.ColumnType;
import resto.utils.Pair;
import resto.utils.SymmetricPair;
import resto.utils.math.Decimal;

public abstract class AccountingTransactionPartPropertyStrategy<TProj> extends AbstractPropertyFieldStrategy<TProj, Comparable, AccountingTransactionPartsField>
        implements WithSubReportOptimizableStrategy {
    /**
     * These ids are compared with each aggregation strategy's getCanonicalId during splitting.
     * When the collection is null, no value is negated.
     */
    protected Collection<String> negotiationAgregationFieldIds;
    /**
     * When true, the pair is swapped so that the TO value comes first and ends up in the first
     * split row.
     */
    private boolean reverse = false;
    private boolean useAlternativeIfNull = false;

    protected AccountingTransactionPartPropertyStrategy() {
    }

    protected AccountingTransactionPartPropertyStrategy(String id, AccountingTransactionPartsField field, ColumnType columnType, @Nullable Class<Comparable> enumClass) {
        super(id, field, columnType, enumClass);
    }

    @Override
    public Comparable processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        // The cast relies on the projection for this strategy yielding a SymmetricPair, which
        // every subclass projection shown here does.
        SymmetricPair pair = (SymmetricPair) criteriaResult.get(reportBuilder.getProjectionForFieldStrategy(this));
        if (isReverse()) {
            pair = pair.swap();
        }
        if (useAlternativeIfNull) {
            // Example: (null, X) becomes (X, X), and (X, null) becomes (X, X), so both split rows
            // get a value. (null, null) is left unchanged.
            if (pair.getFirst() == null && pair.getSecond() != null) {
                pair = new SymmetricPair(pair.getSecond(), pair.getSecond());
            } else if (pair.getFirst() != null && pair.getSecond() == null) {
                pair = new SymmetricPair(pair.getFirst(), pair.getFirst());
            }
        }
        // The read function is applied to both elements through transform, after any swap and
        // fill.
        if (getReadFunction() != null) {
            pair = pair.<Comparable>transform(getReadFunction());
        }
        return pair;
    }

    /**
     * Разделение результата на приходы и расходы для стратегий, указанных в перечне {@link #getNegotiationAgregationFieldIds()}
     * negative-значения будут positive и наоборот.
     */
    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        super.preprocess(reportBuilder, primaryData);
        // Runs after super.preprocess. The check stops a second strategy from splitting rows that
        // another strategy has already split.
        if (!isPrimaryDataSplitted(reportBuilder, primaryData)) {
            splitPrimaryData(reportBuilder, primaryData);
        }
    }

    // разделение результатов на дебет и кредит
    protected void splitPrimaryData(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        // стратегии для разделения дебета-кредита
        Collection<FieldStrategy> splittingStrategies = reportBuilder.getFieldStrategies().stream()
                .filter(AccountingTransactionPartPropertyStrategy.class::isInstance).collect(Collectors.toList());
        // аггрегационные стратегии для которых необходимо отрицательное значение в случае расхода (negative)
        Collection<FieldAggregationStrategy> negotiationStrategies = reportBuilder.getFieldAggregationStrategies()
                .stream()
                .filter(strategy -> negotiationAgregationFieldIds != null
                        && negotiationAgregationFieldIds.contains(strategy.getCanonicalId()))
                .collect(Collectors.toList());
        // Capacity is twice the input size because every input row yields exactly two output rows.
        Collection<Map<FieldStrategy, Comparable>> splitted = new ArrayList<Map<FieldStrategy, Comparable>>(
                primaryData.size() * 2);
        for (Map<FieldStrategy, Comparable> primaryRow : primaryData) {
            // The FROM row is the original map, changed in place. The TO row is copied before any
            // change, so it starts with the original values of every non-splitting field.
            Map<FieldStrategy, Comparable> rowFrom = primaryRow;
            Map<FieldStrategy, Comparable> rowTo = new LinkedHashMap<FieldStrategy, Comparable>(primaryRow);
            for (FieldStrategy splittingStrategy : splittingStrategies) {
                // Reading from primaryRow is still correct after earlier puts, because each
                // strategy writes only its own key. A null pair leaves that key as it was in both
                // rows.
                SymmetricPair<Comparable> pair = (SymmetricPair<Comparable>) primaryRow.get(splittingStrategy);
                if (pair != null) {
                    rowFrom.put(splittingStrategy, pair.getFirst());
                    rowTo.put(splittingStrategy, pair.getSecond());
                }
            }
            // Only the FROM row is negated. Example: an amount pair (150, 40) yields a FROM row
            // with -150 and a TO row with 40.
            for (FieldAggregationStrategy negotiationStrategy : negotiationStrategies) {
                Comparable newValue = negateComparable(rowFrom.get(negotiationStrategy));
                rowFrom.put(negotiationStrategy, newValue);
            }

            splitted.add(rowFrom);
            splitted.add(rowTo);
        }
        // The caller's collection is refilled in place, so any reference the report builder holds
        // now sees the split rows.
        primaryData.clear();
        primaryData.addAll(splitted);
    }

    // если данные уже разделены на приходы и расходы "засплиттеные" то их не надо повторно сплитить В Java
    private boolean isPrimaryDataSplitted(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        if (!primaryData.isEmpty()) {
            // Only the first row and only this strategy's value are checked. After a split, that
            // value is a single element rather than a Pair. An empty collection returns false, and
            // splitting it then changes nothing.
            return !(primaryData.iterator().next().get(this) instanceof Pair);
        }
        return false;
    }

    /**
     * BigDecimal, Decimal and Integer are negated, for example 5 becomes -5. A value of any other
     * type, or null, is returned unchanged.
     */
    private Comparable negateComparable(Comparable value) {
        if (value instanceof BigDecimal) {
            value = ((BigDecimal) value).negate();
        } else if (value instanceof Decimal) {
            value = ((Decimal) value).negate();
        } else if (value instanceof Integer) {
            value = -(Integer) value;
        }
        return value;
    }

    public Collection<String> getNegotiationAgregationFieldIds() {
        return negotiationAgregationFieldIds;
    }

    public void setNegotiationAgregationFieldIds(Collection<String> negotiationAgregationFieldIds) {
        this.negotiationAgregationFieldIds = negotiationAgregationFieldIds;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isUseAlternativeIfNull() {
        return useAlternativeIfNull;
    }

    public void setUseAlternativeIfNull(boolean useAlternativeIfNull) {
        this.useAlternativeIfNull = useAlternativeIfNull;
    }
}
