package resto.back.reports.olap.custom.transactions;

import java.util.Collections;

import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.TypedProjection;

/**
 * Стратегия подзапроса для поля 'Серийный номер ккм'
 *
 * @see resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy
 * @see resto.back.sales.ItemSaleEvent#SESSION_ID
 */
public class SerialNumberStrategy<P extends Comparable<? super P>,
        R extends Comparable<? super R>>
        extends AbstractSubSelectStrategy<P, R>
        implements FieldGroupStrategy<P, R> {

    /**
     * Конструктор по умолчанию.
     */
    protected SerialNumberStrategy() {
    }

    /**
     * Публичный-конструктор.
     *
     * @param selectFromDeliveryExpression SQL-фрагмент, формирующий колонку (как оно будет в таблице)
     * @param columnType тип-колонки
     */
    public SerialNumberStrategy(String selectFromDeliveryExpression, Type columnType) {
        super(selectFromDeliveryExpression, columnType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull
    TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        FunctionProperty<P> p = new FunctionProperty<>(
            "(SELECT cashRegSerial AS serialNumber " +
            "FROM UserActionEvent " +
            "WHERE dtype = 'CSE' and session_id = ?)",
            Collections.singletonList(ItemSaleEvent.SESSION_ID), getType());

        // The subquery result is projected as a group value, so the serial number acts as a
        // grouping key.
        return p.typedGroupValue();
    }

    /**
     * Выдать выражение, формирующее значение поля
     *
     * @return строка вставки
     */
    protected String getSelectFromDeliveryExpression() {
        return getSelection();
    }
}
