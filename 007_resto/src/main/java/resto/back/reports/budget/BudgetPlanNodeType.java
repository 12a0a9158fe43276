/*
 * Node kinds required by BudgetPlanItemAccount as its item type.
 */
package resto.back.reports.budget;

import resto.db.DataClassEntityField;

@DataClassEntityField
public enum BudgetPlanNodeType {
    GROUP,
    ACCOUNT,
    MONTHLY_INCOME,
    MONTHLY_CHEQUES_NUM,
    MONTHLY_AVERAGE_CHEQUE,
}
