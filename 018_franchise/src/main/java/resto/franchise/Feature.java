/*
 * Lists named capabilities; getFeatureSet turns the constants into their name strings, such as
 * "MASTER_MENU", collected into a set with no guaranteed order.
 */
package resto.franchise;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public enum Feature {
    MASTER_NOMENCLATURE,
    KEEPING_ORIGINAL_IDS,
    OUTER_ENTITY_INFO,
    MODIFIER_SCHEMA_SCALES_SIZES,
    MASTER_MENU,
    OUTGOING_INVOICE_PRICE_WITHOUT_NDS,
    NUTRITIONAL_COMPONENTS_FLEXIBLE_FORMAT;

    public static Collection<String> getFeatureSet() {
        return Arrays.stream(Feature.values())
                .map(Enum::name)
                .collect(Collectors.toSet());
    }
}
