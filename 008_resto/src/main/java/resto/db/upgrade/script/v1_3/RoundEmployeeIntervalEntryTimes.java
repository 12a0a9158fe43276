/*
 * Cuts four datetime columns of every employeeattendanceentry row down to whole minutes, in a
 * single update run by runUpgradeScript.
 */
package resto.db.upgrade.script.v1_3;

import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

/**
 * Округления времени в периодах табеля учёта рабочего времени
 */
public class RoundEmployeeIntervalEntryTimes extends UpgradeScript {

    /**
     * Style 120 renders a datetime as yyyy-mm-dd hh:mi:ss, and keeping 16 characters drops the
     * seconds, so 10:15:42 comes back as 10:15:00. There is no where clause, and null values stay
     * null.
     */
    private static final String ROUND_QUERY = "update employeeattendanceentry \n" +
            "  set datefrom = convert(datetime, convert(varchar(16), datefrom, 120), 120), \n" +
            "      dateto = convert(datetime, convert(varchar(16), dateto, 120), 120), \n" +
            "      personalSessionStart = convert(datetime, convert(varchar(16), personalSessionStart, 120), 120), \n" +
            "      personalSessionEnd = convert(datetime, convert(varchar(16), personalSessionEnd, 120), 120)";

    @Override
    public void runUpgradeScript() throws Exception {
        executeUpdate(new QueryBuilder(ROUND_QUERY));
    }
}
