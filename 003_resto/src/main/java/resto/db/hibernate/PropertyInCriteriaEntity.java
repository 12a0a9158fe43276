/*
 * Builds Hibernate criteria restricting an entity-typed property to a collection of entities,
 * handing non-empty collections to the current temp session along with two callbacks to this
 * class's overloaded isIn.
 */
package resto.db.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Entity;
import resto.db.RestoTempSession;

public class PropertyInCriteriaEntity<T extends Entity> extends PropertyValuesAllowedRaw<T> {
    protected PropertyInCriteriaEntity(@NotNull final String propertyName) {
        super(propertyName);
    }

    protected PropertyInCriteriaEntity(@NotNull final Property<? super T> property) {
        super(property);
    }

    @NotNull
    public static <T extends Entity> PropertyInCriteriaEntity<T> forAccountingTransactionSpecification(@NotNull final Property<T> property) {
        return new PropertyInCriteriaEntity<>(property);
    }

    @NotNull
    public static <T extends Entity> PropertyInCriteriaEntity<T> forCriterionFactory(@NotNull final Property<T> property) {
        return new PropertyInCriteriaEntity<>(property);
    }

    @Override
    @NotNull
    public PropertyValuesAllowedRaw<T> tableAlias(@NotNull final String alias) {
        // Returns this subclass rather than the base type, so the entity-collection isIn stays
        // available on aliased properties.
        return new PropertyInCriteriaEntity<>(tableAliasString(alias));
    }

    @NotNull
    public Criterion isIn(@Nullable final Collection<? extends T> values) {
        // A null collection means no filter, so it matches everything; an empty one matches
        // nothing.
        if (values == null) {
            return RestrictionUtils.TRUE_CRITERION;
        }
        if (values.isEmpty()) {
            return RestrictionUtils.FALSE_CRITERION;
        }
        // The session helper chooses a callback: this::isIn, or one that wraps the values with
        // PropertyValues.ofPart first.
        return RestoTempSession.getInstance().newSubQueryIfTooManyEntities(
                values,
                this::isIn,
                valuesFew -> isIn(PropertyValues.ofPart(valuesFew))
        );
    }
}
