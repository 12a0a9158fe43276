package resto.db.upgrade.script.v2_5;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Codes of the system measure units in the all-Russian classifier of units of measurement (OKEI),
 * by the system name of the unit.
 */
public final class MeasureUnitCodes {

    /**
     * The codes are kept as text; the map is immutable, and looking up an unknown name gives null.
     */
    public static final Map<String, String> SYSTEM_NAMES = ImmutableMap.of(
            "kg", "166",
            "lt", "112",
            "pieces", "796",
            "portion", "639");

    private MeasureUnitCodes() {
    }
}
