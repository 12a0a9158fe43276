/*
 * Changes the EmployeeScheduleItem table with plain SQL. It adds an int nonPaidMinutes column if
 * it is missing and drops the lunch, lunchDateFrom and lunchDateTo columns where they exist.
 * Finally it sets nonPaidMinutes to 0 on every row.
 */
package resto.db.upgrade.script.v1_3;

import java.sql.SQLException;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

/**
 * Добавление поля "Неоплачиваемое время" (nonPaidMinutes).
 * Удаление полей обеденного времени (lunch, lunchDateFrom, lunchDateTo).
 */
public class EmployeeAttendanceEntryNonPaidTimeUpgrade extends UpgradeScript {

    private static final String SET_NON_PAID_MINS_DEF_VALUE_QUERY = "update EmployeeScheduleItem set nonPaidMinutes = 0";

    /**
     * Each drop is guarded by an INFORMATION_SCHEMA check, so a table that lacks the column raises
     * no error.
     */
    private static final String DROP_LUNCH_START_QUERY =
            "if exists (select * from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME='EmployeeScheduleItem' and COLUMN_NAME='lunch') " +
                    "alter table [EmployeeScheduleItem] drop column [lunch];";

    private static final String DROP_LUNCH_END_QUERY =
            "if exists (select * from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME='EmployeeScheduleItem' and COLUMN_NAME='lunchDateFrom') " +
                    "alter table [EmployeeScheduleItem] drop column [lunchDateFrom];";

    private static final String DROP_LUNCH_QUERY =
            "if exists (select * from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME='EmployeeScheduleItem' and COLUMN_NAME='lunchDateTo') " +
                    "alter table [EmployeeScheduleItem] drop column [lunchDateTo];";

    public EmployeeAttendanceEntryNonPaidTimeUpgrade() {
        super("EmployeeAttendanceEntryNonPaidTime");
    }

    @Override
    public void runUpgradeScript() throws SQLException {
        // The column has to exist before the final update, which writes to it.
        DBUtil.createColumnIfNotExists(getConnection(), "EmployeeScheduleItem", "nonPaidMinutes", "int");
        DBUtil.execute(getConnection(), DROP_LUNCH_START_QUERY);
        DBUtil.execute(getConnection(), DROP_LUNCH_END_QUERY);
        DBUtil.execute(getConnection(), DROP_LUNCH_QUERY);
        // Runs last and has no WHERE clause, so every existing row gets 0, overwriting any value
        // already there.
        DBUtil.execute(getConnection(), SET_NON_PAID_MINS_DEF_VALUE_QUERY);
    }
}
