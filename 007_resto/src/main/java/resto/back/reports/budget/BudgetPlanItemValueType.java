/*
 * Three kinds of value a budget item can hold; BudgetPlanItem defaults to ABSOLUTE.
 */
package resto.back.reports.budget;

import resto.db.DataClassEntityField;

@DataClassEntityField
public enum BudgetPlanItemValueType {
    ABSOLUTE,
    PERCENT,
    AUTOMATIC
}
