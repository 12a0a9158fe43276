/*
 * Holds, for one report field strategy, its canonical id, the value class, and the map from
 * display strings back to values.
 */
package resto.back.reports.olap.localization;

import java.util.Map;

class EnumReplacementInfo<T extends Enum<T>> {
    String strategyId;
    Class<Enum<T>> cls;
    Map<String, ?> replacements;

    EnumReplacementInfo(String strategyId, Class<Enum<T>> cls,
                        Map<String, ?> replacements) {
        this.strategyId = strategyId;
        this.cls = cls;
        this.replacements = replacements;
    }
}
