/*
 * Holds the set of values a property filter accepts, where a null set means the filter is
 * disabled. Each static factory copies the given collection into an unmodifiable set that keeps
 * insertion order. Callers read that set through getValues, or through getValuesStrict, which
 * throws when the set is null.
 */
package resto.db.hibernate;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

public final class PropertyValues<T> {

    /**
     * Shared instance with no values, returned by ofNull; it is raw so that one object can serve
     * every type argument.
     */
    private static final PropertyValues NULL_FILTER = new PropertyValues(null);

    @Nullable
    private final Set<T> values;

    private PropertyValues(@Nullable Collection<T> values) {
        // Copying into a LinkedHashSet drops duplicates and keeps first-seen order, so [3, 1, 3]
        // becomes {3, 1}; an empty input stays an empty set, which is distinct from null.
        this.values = values == null ? null : Collections.unmodifiableSet(new LinkedHashSet<T>(values));
    }

    @NotNull
    static <TAny> PropertyValues<? extends TAny> ofNull() {
        //noinspection unchecked
        PropertyValues<TAny> filter = NULL_FILTER;
        return filter;
    }

    /**
     * ofPart, ofLiteral, ofEnum and ofLegacy build the same kind of object; only their names and
     * type bounds differ.
     */
    @NotNull
    static <TAny> PropertyValues<? extends TAny> ofPart(@Nullable Collection<? extends TAny> values) {
        //noinspection unchecked
        PropertyValues<TAny> filter = new PropertyValues<TAny>((Collection<TAny>) values);
        return filter;
    }

    @NotNull
    static <TAny> PropertyValues<? extends TAny> ofLiteral(@Nullable Collection<? extends TAny> values) {
        //noinspection unchecked
        PropertyValues<TAny> filter = new PropertyValues<TAny>((Collection<TAny>) values);
        return filter;
    }

    @NotNull
    static <TEnum extends Enum<TEnum>> PropertyValues<? extends TEnum> ofEnum(@Nullable Collection<? extends TEnum> enumValues) {
        //noinspection unchecked
        PropertyValues<TEnum> filter = new PropertyValues<TEnum>((Collection<TEnum>) enumValues);
        return filter;
    }

    @Deprecated
    @NotNull
    static <TAny> PropertyValues<? extends TAny> ofLegacy(@Nullable Collection<? extends TAny> values) {
        //noinspection unchecked
        PropertyValues<TAny> filter = new PropertyValues<TAny>((Collection<TAny>) values);
        return filter;
    }

    @Nullable
    public Set<T> getValues() {
        return values;
    }

    /**
     * Unlike getValues, turns a disabled filter into a RestoException instead of returning null.
     */
    @NotNull
    public Set<T> getValuesStrict() {
        if (values == null) {
            throw RestoException.format("Filter is disabled or skipped");
        } else {
            return values;
        }
    }
}
