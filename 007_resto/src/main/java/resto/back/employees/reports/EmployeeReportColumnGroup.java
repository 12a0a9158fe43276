/*
 * The fixed set of groups an EmployeeReportColumn can belong to, including NONE.
 */
package resto.back.employees.reports;

import resto.db.DataClass;

@DataClass
public enum EmployeeReportColumnGroup {
    NONE,
    SCHEDULE,
    ATTENDANCE,
    ROLE,
    SALES,
    TRANSACTIONS,
    PENALTY,
    BONUS,
    TARIFF,
    ADDITIONS,
    DEDUCTIONS
}
