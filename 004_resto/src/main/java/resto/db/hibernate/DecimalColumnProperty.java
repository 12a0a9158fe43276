package resto.db.hibernate;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.criterion.Projection;

import resto.utils.math.Decimal;

/**
 * Property of a column mapped as {@link Decimal} ({@link resto.db.hibernate.type.DecimalType}), read as
 * {@link BigDecimal}: its sum comes back as a BigDecimal.
 */
public class DecimalColumnProperty extends ComparableProperty<BigDecimal> {

    public DecimalColumnProperty(String name) {
        super(name);
    }

    @Override
    public TypedProjection<BigDecimal> typedSum() {
        //noinspection serial
        return new PropertyTypedProjection<BigDecimal, BigDecimal>(this) {
            @Override
            protected Projection createProjection() {
                return DecimalColumnProperty.this.sum();
            }

            @Override
            public BigDecimal transformResult(List<Object> resultColumns) {
                Object value = resultColumns.get(0);
                // The sum comes back as a Decimal when Hibernate reads it through DecimalType, and
                // as a plain BigDecimal otherwise. A null sum (no rows) stays null, because
                // instanceof is false for null and the cast lets null through.
                return value instanceof Decimal ? ((Decimal) value).toBigDecimal() : (BigDecimal) value;
            }

            @Override
            public String toString() {
                return "SUM(" + super.toString() + ")";
            }
        };
    }
}
