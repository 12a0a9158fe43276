package resto.db.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.RestoTempSession;

/**
 * A property holding an id, filtered by any number of ids: a large collection is replaced with a
 * subquery on a temporary table.
 */
public class PropertyInCriteriaId extends PropertyValuesAllowedRaw<Guid> {

    protected PropertyInCriteriaId(@NotNull String propertyName) {
        super(propertyName);
    }

    protected PropertyInCriteriaId(@NotNull Property<Guid> property) {
        super(property);
    }

    @NotNull
    public static PropertyInCriteriaId forCriterionFactory(@NotNull Property<Guid> property) {
        return new PropertyInCriteriaId(property);
    }

    @Override
    @NotNull
    public PropertyInCriteriaId tableAlias(@NotNull String alias) {
        // A new instance of this class, so the aliased property keeps the id handling of isIn.
        return new PropertyInCriteriaId(tableAliasString(alias));
    }

    /** A null collection sets no condition; an empty one matches nothing. */
    @Override
    @NotNull
    public Criterion isIn(@Nullable Collection<? extends Guid> values) {
        // The cast only drops the wildcard so the ids can be passed on.
        @SuppressWarnings("unchecked")
        Collection<Guid> ids = (Collection<Guid>) values;
        if (ids == null) {
            return RestrictionUtils.TRUE_CRITERION;
        }
        if (ids.isEmpty()) {
            return RestrictionUtils.FALSE_CRITERION;
        }
        // The temporary session decides from the number of ids whether the condition lists them or
        // becomes a subquery on a temporary table.
        return RestoTempSession.getInstance().newSubQueryIfTooManyIds(
                ids,
                this::isIn,
                idsFew -> isIn(PropertyValues.ofPart(idsFew)));
    }
}
