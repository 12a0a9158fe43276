/*
 * Groups report rows by one field of accounting transaction parts, supplying the grouping
 * projection for the part chosen by the query type held in the base class. When built from a
 * part-group strategy it copies that strategy's settings, including whether to fall back to the
 * counter part, and getProjection picks either the plain part property or a coalesce of both
 * sides.
 */
package resto.back.reports.olap.custom.transactions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

/**
 * Группировка проводок складского учета
 * Аналог AccountingTransactionPartPropertyGroupStrategy
 */
public class ATransactionPropertyGroupStrategy
        extends ATransactionPropertyStrategy<Object, Comparable>
        implements FieldGroupStrategy<Object, Comparable> {

    /**
     * Defaults to false; only the copying constructor sets it, from the source strategy.
     */
    private boolean useAlternativeIfNull;

    public ATransactionPropertyGroupStrategy() {
    }

    public ATransactionPropertyGroupStrategy(String id, PropertyField<?> field,
                                             ColumnType columnType, @Nullable Class<Comparable> enumClass,
                                             @NotNull AccountingTransactionQueryType atQueryType) {

        super(id, field, columnType, enumClass, atQueryType);
    }

    public ATransactionPropertyGroupStrategy(AccountingTransactionPartPropertyGroupStrategy strategy,
                                             AccountingTransactionQueryType atQueryType) {

        this(strategy.getId(), strategy.getField(), strategy.getColumnType(), strategy.getEnumClass(), atQueryType);
        setReadFunction(strategy.getReadFunction());
        this.useAlternativeIfNull = strategy.isUseAlternativeIfNull();
    }

    @Override
    public TypedProjection<Object> getProjection(ReportBuilder reportBuilder) {

        // The coalesce fallback needs both the flag and a query type with a to-flag;
        // getCoalesceProperty accepts only TO or FROM and throws for any other type.
        if (useAlternativeIfNull && accountingTransactionQueryType.getToFlag() != null) {
            return getCoalesceProperty(getField(), accountingTransactionQueryType).typedGroupValue();
        }

        AccountingTransaction.Part part = accountingTransactionQueryType.getPartProperties(true);
        Property<Object> projection = part.getProperty(getField().getId());

        return projection.typedGroupValue();
    }

}
