/*
 * Groups rows by the sign of a numeric field, computed in the database through the typedSign
 * projection of the field's property. The column type must be BigDecimal or Integer. This is
 * checked in the full constructor and again in setColumnType, so a type set after construction is
 * also checked.
 */
package resto.back.reports.olap.custom.transactions;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

/**
 * Стратегия группировки по знаку числового поля, т.е. аналог "FieldSignGroupStrategy"
 * но для {@link AccountingTransactionPartsField} поля<br/>
 * используется только для числовых аогрегаций и в выборке БД суммируется
 * с знаком полученным из БД<br/>
 * разбиение на приходы и расходы происходит в {@link AccountingTransactionPartPropertyStrategy#splitPrimaryData(ReportBuilder, java.util.Collection)}
 */
public class AccountingTransactionSignGroupStrategy
        extends AbstractFieldStrategy<Object, Comparable, PropertyField>
        implements FieldGroupStrategy<Object, Comparable> {

    public AccountingTransactionSignGroupStrategy() {
    }

    public AccountingTransactionSignGroupStrategy(String id, PropertyField<?> field, ColumnType columnType, @Nullable Class<Comparable> enumClass) {
        super(id, field, columnType, enumClass);
        // Validation runs after super, so getCanonicalId and getField are available for the error
        // message.
        validateColumnType(columnType);
    }

    @Override
    public void setColumnType(ColumnType columnType) {
        // This covers the no-argument constructor path, where the column type arrives only through
        // this setter.
        super.setColumnType(columnType);
        validateColumnType(columnType);
    }

    @Override
    public TypedProjection getProjection(ReportBuilder reportBuilder) {
        // The property is built from the field's property name and typed as Integer whatever the
        // column type is, because typedSign yields the sign rather than the value.
        ComparableProperty<Integer> property = new ComparableProperty<Integer>(getField().getPropertyName());
        return property.typedSign();
    }

    private void validateColumnType(ColumnType columnType) {
        Class dataType = columnType.getDataType();
        // Any other data type, such as Long or String, is rejected with an error that names the
        // strategy, the field and the type's simple name.
        if (!dataType.equals(BigDecimal.class) && !dataType.equals(Integer.class)) {
            throw RestoException.format(
                    "Strategy '%s' for field '%s' is applied only to fields of numeric types. '%s' is not a numeric type.",
                    new Object[]{getCanonicalId(), getField().getId(), dataType.getSimpleName()}
            );
        }
    }
}
