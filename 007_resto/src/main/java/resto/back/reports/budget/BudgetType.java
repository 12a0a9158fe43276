/*
 * Two budget kinds, PNL and MON, each passed a Russian label meaning yearly or monthly.
 */
package resto.back.reports.budget;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum BudgetType implements LocalizableName {
    PNL("Годовой"),
    MON("Месячный");

    BudgetType(String name) {}
}
