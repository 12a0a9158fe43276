/*
 * Groups report rows by a field's property: the group projection comes straight from the
 * property's grouped value, while the id, column type and optional enum class are handled by the
 * shared property-field base.
 */
package resto.back.reports.olap.engine.impl.property;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

/**
 * Типичная стратегия группировки по полю.
 */
public class TypicalFieldGroupStrategy<TProj, TResult extends Comparable>
        extends AbstractPropertyFieldStrategy<TProj, TResult, PropertyField>
        implements FieldGroupStrategy<TProj, TResult> {

    public TypicalFieldGroupStrategy() {
    }

    public TypicalFieldGroupStrategy(String id, PropertyField field, ColumnType columnType,
                                     @Nullable Class<TResult> enumClass) {
        super(id, field, columnType, enumClass);
    }

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder builder) {
        // Requires the field to have a non-null property.
        return getProperty().typedGroupValue();
    }
}
