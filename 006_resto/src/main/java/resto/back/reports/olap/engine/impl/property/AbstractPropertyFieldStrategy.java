/*
 * Base strategy for report fields backed by a PropertyField. It reads the property from the field
 * and adds the field's association alias to the report builder while the context is prepared. It
 * also carries a start-balance flag that stays false until the setter is called.
 */
package resto.back.reports.olap.engine.impl.property;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.db.hibernate.Property;
import resto.utils.ColumnType;

public abstract class AbstractPropertyFieldStrategy<TProj, TResult extends Comparable,
        P extends PropertyField> extends AbstractFieldStrategy<TProj, TResult, P> {

    private boolean startBalanceOptimizable;

    protected AbstractPropertyFieldStrategy() {}

    protected AbstractPropertyFieldStrategy(String id, P field, ColumnType columnType, @Nullable Class<TResult> javaType) {
        super(id, field, columnType, javaType);
    }

    @Override
    public P getField() {
        // The field is declared with type P by the constructor.
        return super.getField();
    }

    /**
     * Shorthand for the property of the field passed to the constructor; subclasses build
     * projections from it.
     */
    protected Property getProperty() {
        return getField().getProperty();
    }

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        // The parent preparation runs first. An alias is added only when the field has one, so a
        // field on the root entity adds nothing.
        super.contextPrepare(reportBuilder);
        String association = getField().getAssociation();
        if(association != null)
            reportBuilder.getUsingCriteriaAssociations().add(association);
    }

    @Override
    public boolean isStartBalanceOptimizable() {
        // Defaults to false unless setStartBalanceOptimizable has been called.
        return startBalanceOptimizable;
    }

    /**
     * Для данной стратегии возможно использование хранимых остатков на начало дня вместо расчета оных "в лоб" в
     * рамках текущего отчета
     */
    public void setStartBalanceOptimizable(boolean startBalanceOptimizable) {
        this.startBalanceOptimizable = startBalanceOptimizable;
    }
}
