/*
 * Enumerates the deviation kinds a purchases report can be filtered by, where DEVIATION_TYPES
 * picks out the three real deviations from the no-deviation and no-receipt markers.
 */
package resto.edi.deviationsreport;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public enum OrderDeviationType {
    DATE,
    AMOUNT,
    PRICE,
    NO_DEVIATIONS,
    NO_RECEIVES;

    public static final ImmutableSet<OrderDeviationType> DEVIATION_TYPES = ImmutableSet.of(DATE, AMOUNT, PRICE);

    /**
     * True for null or for a filter holding every constant, since either keeps all rows; missing
     * any constant gives false.
     */
    public static boolean isEmpty(@Nullable Collection<OrderDeviationType> filter) {
        return filter == null || Arrays.stream(OrderDeviationType.values()).allMatch(filter::contains);
    }
}
