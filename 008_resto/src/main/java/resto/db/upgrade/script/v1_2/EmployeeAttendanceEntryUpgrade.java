/*
 * Before entities load, fills in missing personal session start and end times of attendance
 * entries from the user action event that each entry's closeEvent_id points to, in one SQL
 * statement on the Hibernate JDBC connection.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class EmployeeAttendanceEntryUpgrade extends OldUpgradeScript {

    /**
     * Only null columns change: start takes uae.dateOpened and end takes uae.date. E.g. start
     * null, end 10:00, and an event opened 09:00 and dated 18:00 give start 09:00 and end 10:00.
     */
    private static final String UPDATE_DATES_QUERY =
            "update EmployeeAttendanceEntry\n" +
                    "set\n" +
                    "personalSessionEnd = \n" +
                    " case\n" +
                    "  when personalSessionEnd is null then uae.date\n" +
                    "  else personalSessionEnd\n" +
                    " end,\n" +
                    "personalSessionStart = \n" +
                    " case\n" +
                    "  when personalSessionStart is null then uae.dateOpened\n" +
                    "  else personalSessionStart\n" +
                    " end\n" +
                    "from UserActionEvent uae\n where uae.id = closeEvent_id";

    @Override
    public void beforeLoadEntites() throws Exception {
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_DATES_QUERY);
    }

    @Override
    @NotNull
    public String getId() {
        return "EmployeeAttendanceEntryUpgrade";
    }
}
