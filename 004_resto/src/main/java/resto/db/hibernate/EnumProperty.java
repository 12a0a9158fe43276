package resto.db.hibernate;

import java.util.Arrays;
import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Property holding an enum value: besides the comparisons, it is filtered by a set of constants.
 */
public class EnumProperty<E extends Enum<E>> extends ComparableProperty<E> {

    public EnumProperty(@NonNls String name) {
        super(name);
    }

    /**
     * The value is one of the constants; a null collection matches every row, an empty one none.
     */
    public Criterion isIn(@Nullable Collection<? extends E> values) {
        return isIn(PropertyValues.ofEnum(values));
    }

    /** The value is one of the constants. */
    @SafeVarargs
    public final Criterion isIn(@NotNull E... values) {
        // An empty call gives an empty collection, so it matches no row rather than every row.
        return isIn(Arrays.asList(values));
    }
}
