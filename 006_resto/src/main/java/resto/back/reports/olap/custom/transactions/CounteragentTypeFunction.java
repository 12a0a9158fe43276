/*
 * Resolves the counteragent type of a row map from its basic type, refined by per-type Boolean
 * flags stored under the supplier key; without flags the basic type is returned as is.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;

import java.util.Map;

import resto.back.accounting.CounteragentType;
import resto.index.ComparableMap;

public class CounteragentTypeFunction implements Function<Map<String, Object>, CounteragentType> {

    private static final String BASIC_TYPE_KEY = "basicType";
    private static final String SUPPLIER_KEY = "supplier";

    @Override
    @SuppressWarnings("unchecked")
    public CounteragentType apply(final Map<String, Object> o) {

        final ComparableMap<CounteragentType, Boolean> supplier =
                (ComparableMap<CounteragentType, Boolean>) o.get(SUPPLIER_KEY);
        CounteragentType t = (CounteragentType) o.get(BASIC_TYPE_KEY);

        if (null != supplier) {
            if (CounteragentType.NONE == t || CounteragentType.COUNTERAGENT == t) {
                // The flags are unboxed, so each key checked must be present in the map. SUPPLIER
                // takes priority over EMPLOYEE, and EMPLOYEE over CLIENT.
                if (supplier.get(CounteragentType.SUPPLIER)) {
                    t = CounteragentType.SUPPLIER;
                } else if (supplier.get(CounteragentType.EMPLOYEE)) {
                    t = CounteragentType.EMPLOYEE;
                } else if (supplier.get(CounteragentType.CLIENT)) {
                    t =CounteragentType.CLIENT;
                }
            }

            // Sees the type set above, so NONE with the SUPPLIER and INTERNAL_SUPPLIER flags both
            // true ends as INTERNAL_SUPPLIER.
            if (CounteragentType.SUPPLIER == t) {
                if (supplier.get(CounteragentType.INTERNAL_SUPPLIER)) {
                    t =  CounteragentType.INTERNAL_SUPPLIER;
                }
            }
        }

        return t;
    }

}
