/*
 * Turns a user into a map of four counteragent flags, and a null user gives null.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CounteragentType;
import resto.front.User;
import resto.index.ComparableMap;

public class CounteragentTypeReadFunction
        implements Function<User, ComparableMap<CounteragentType, Boolean>> {

    @Nullable
    @Override
    public ComparableMap<CounteragentType, Boolean> apply(@Nullable final User user) {

        final ComparableMap<CounteragentType, Boolean> m = new ComparableMap<>();

        if (null == user) {
            return null;
        }

        m.put(CounteragentType.SUPPLIER, user.isSupplier());
        m.put(CounteragentType.EMPLOYEE, user.isEmployee());
        m.put(CounteragentType.CLIENT, user.isClient());
        // INTERNAL_SUPPLIER is taken from whether the user represents a store, not from any
        // supplier flag.
        m.put(CounteragentType.INTERNAL_SUPPLIER, user.isRepresentsStore());

        return m;
    }

}
