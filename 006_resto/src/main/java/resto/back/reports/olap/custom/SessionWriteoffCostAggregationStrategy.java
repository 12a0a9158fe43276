package resto.back.reports.olap.custom;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.utils.ComparablePair;
import resto.utils.DecimalUtils;

/**
 * Себестоимость проданных блюд по актам реализации их смен: продажа стоит своё количество (свойство
 * поля), умноженное на себестоимость единицы блюда, списанного в её смене (транзакции «списание по
 * смене»: их сумма, делённая на количество). Продажи без смены или без такого списания себестоимости
 * не имеют.
 */
public class SessionWriteoffCostAggregationStrategy
        extends AbstractPropertyFieldStrategy<ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>,
        ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>, PropertyField>
        implements FieldAggregationStrategy<ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>,
        ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>, BigDecimal> {

    /** Сумма и количество списанного по смене и блюду, в контексте построения отчёта. */
    private static final String WRITEOFFS = "WRITEOFFS";

    @Override
    public TypedProjection<ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>> getProjection(ReportBuilder reportBuilder) {
        final ProjectionList projectionList = Projections.projectionList();
        // the order of the columns is the one transformResult reads
        projectionList.add(ItemSaleEvent.SESSION_ID.groupBy());
        projectionList.add(ItemSaleEvent.DISH_INFO.groupBy());
        // The field's property must be a ComparableProperty, or this cast throws
        // ClassCastException.
        projectionList.add(((ComparableProperty<?>) getProperty()).sum());
        return new TypedProjection<ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public ComparablePair<ComparablePair<Guid, Guid>, BigDecimal> transformResult(List<Object> resultColumns) {
                // A sale without a dish keeps a null dish id, and no write-off is ever stored
                // under a null product.
                Product dish = (Product) resultColumns.get(1);
                return new ComparablePair<>(new ComparablePair<>((Guid) resultColumns.get(0), dish == null ? null : dish.getId()),
                        DecimalUtils.numberToBigDecimal((Number) resultColumns.get(2)));
            }
        };
    }

    /** Читает списания по сменам продаж, оставшихся после фильтров. */
    @Override
    public void processFiltered(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> filteredData) {
        // The parent's processing runs first.
        super.processFiltered(reportBuilder, filteredData);
        Set<Guid> sessionIds = new HashSet<>();
        for (Map<FieldStrategy, Comparable> row : filteredData) {
            ComparablePair<ComparablePair<Guid, Guid>, BigDecimal> sale = (ComparablePair) row.get(this);
            // Sales without a session are skipped and add nothing to the query.
            if (sale != null && sale.getFirst().getFirst() != null) {
                sessionIds.add(sale.getFirst().getFirst());
            }
        }
        Map<ComparablePair<Guid, Guid>, BigDecimal[]> writeoffs = new HashMap<>();
        List<Object[]> rows = PropertyUtil.split1(sessionIds, sessionIdsPart -> HibernateSession.get()
                .createCriteria(AccountingTransaction.class)
                .add(AccountingTransaction.TYPE.isEqualTo(TransactionType.SESSION_WRITEOFF))
                .add(AccountingTransaction.SESSION_ID.isIn(sessionIdsPart))
                .setProjection(Projections.projectionList()
                        .add(AccountingTransaction.SESSION_ID.groupBy())
                        .add(AccountingTransaction.TO.getProduct().groupBy())
                        .add(AccountingTransaction.SUM.sum())
                        .add(AccountingTransaction.TO.getAmount().sum()))
                .list());
        for (Object[] row : rows) {
            // Write-off rows without a product are skipped.
            if (row[1] != null) {
                writeoffs.put(new ComparablePair<>((Guid) row[0], ((Product) row[1]).getId()), new BigDecimal[]{
                        DecimalUtils.numberToBigDecimal((Number) row[2]), DecimalUtils.numberToBigDecimal((Number) row[3])});
            }
        }
        // collapse reads this attribute. Without processFiltered first, the map is null and
        // collapse throws NullPointerException.
        reportBuilder.setContextAttribute(this, WRITEOFFS, writeoffs);
    }

    @Nullable
    @Override
    public BigDecimal collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                               @NotNull Collection<ComparablePair<ComparablePair<Guid, Guid>, BigDecimal>> values,
                               boolean isSummary) {
        Map<ComparablePair<Guid, Guid>, BigDecimal[]> writeoffs = reportBuilder.getContextAttribute(this, WRITEOFFS);
        BigDecimal cost = null;
        for (ComparablePair<ComparablePair<Guid, Guid>, BigDecimal> sale : values) {
            // Looked up by the pair of session and dish id.
            BigDecimal[] writeoff = sale == null ? null : writeoffs.get(sale.getFirst());
            // A write-off of zero amount is skipped, so there is no division by zero, and so is a
            // sale without an amount.
            if (writeoff != null && writeoff[0] != null && writeoff[1] != null && writeoff[1].signum() != 0 && sale.getSecond() != null) {
                // the amount times the sum, then divided by the amount written off
                BigDecimal saleCost = sale.getSecond().multiply(writeoff[0]).divide(writeoff[1], MathContext.DECIMAL64);
                cost = cost == null ? saleCost : cost.add(saleCost);
            }
        }
        // Null, not zero, when no sale had a cost. Money rounding is done once on the total, not
        // per sale.
        return cost == null ? null : DecimalUtils.MATH_MONEY_STRATEGY.round(cost);
    }
}
