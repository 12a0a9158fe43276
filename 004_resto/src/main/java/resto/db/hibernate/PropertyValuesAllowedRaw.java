/*
 * Adapts a Property so filters can be built from plain collections or varargs. isIn wraps the
 * values with PropertyValues.ofLegacy and hands them to the inherited isIn, and isNotIn negates
 * that result. The static factories and tableAlias return new wrappers and leave the receiver
 * unchanged.
 */
package resto.db.hibernate;

import java.util.Arrays;
import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyValuesAllowedRaw<T> extends Property<T> {

    protected PropertyValuesAllowedRaw(@NonNls String propertyName) {
        super(propertyName);
    }

    protected PropertyValuesAllowedRaw(@NotNull Property<? super T> property) {
        super(property);
    }

    /**
     * ofOlapProperty, ofOptionalProperty and ofLegacy are identical wrappers around the
     * property-copying constructor.
     */
    @NotNull
    public static <T> PropertyValuesAllowedRaw<T> ofOlapProperty(@NotNull Property<T> property) {
        return new PropertyValuesAllowedRaw<T>(property);
    }

    @NotNull
    public static <T> PropertyValuesAllowedRaw<T> ofOptionalProperty(@NotNull Property<T> property) {
        return new PropertyValuesAllowedRaw<T>(property);
    }

    @Deprecated
    @NotNull
    public static <T> PropertyValuesAllowedRaw<T> ofLegacy(@NotNull Property<T> property) {
        return new PropertyValuesAllowedRaw<T>(property);
    }

    @NotNull
    public PropertyValuesAllowedRaw<T> tableAlias(@NotNull String alias) {
        // Builds the aliased copy through the name constructor, from the string that
        // tableAliasString returns.
        return new PropertyValuesAllowedRaw<T>(tableAliasString(alias));
    }

    @NotNull
    public Criterion isIn(@Nullable Collection<? extends T> values) {
        return super.isIn(PropertyValues.<T>ofLegacy(values));
    }

    @SafeVarargs
    public final Criterion isIn(T... values) {
        return isIn(Arrays.asList(values));
    }

    /**
     * Строит обратный фильтр.
     * @param values значения, которые не будут разрешены
     */
    public final Criterion isNotIn(@NotNull Collection<? extends T> values) {
        Criterion criterion = Restrictions.not(isIn(values));
        // NOT IN не пропускает строки с NULL, поэтому добавляем их явно, если NULL не запрещен
        if (!values.contains(null)) {
            criterion = Restrictions.or(criterion, isNull());
        }
        return criterion;
    }

    @SafeVarargs
    public final Criterion isNotIn(T... values) {
        return isNotIn(Arrays.asList(values));
    }
}
