/*
 * Moves the two database-shrink dates out of DBVersion into their own DbShrinkInfo table. The
 * table is created or altered first. If it is empty, one row is inserted with the values from the
 * first DBVersion row, or nulls when DBVersion is missing or has no rows. The old columns are
 * dropped afterwards.
 */
package resto.db.upgrade.script.v9_1;

import java.util.Date;
import java.util.List;
import java.util.Map;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;
import resto.utils.Pair;

public class CreateDbShrinkInfoTableUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        String guidType = DBUtil.getGuidTypeName(getConnection());
        String dateTimeType = DBUtil.getDateTimeTypeName(getConnection());

        DBUtil.createOrAlterTable(getConnection(), "DbShrinkInfo",
                Pair.create("id", guidType + " NOT NULL PRIMARY KEY"),
                Pair.create("lastDbShrinkDate", dateTimeType),
                Pair.create("lastDbShrinkExecutionEndTime", dateTimeType)
                );

        // Only an empty table gets a row, so running again does not add a second one.
        if (DBUtil.isEmptyTable(getConnection(), "DbShrinkInfo")) {
            Date lastDbShrinkDate = null;
            Date lastDbShrinkExecutionEndTime = null;
            if (DBUtil.tableExists(getConnection(), "DBVersion")) {
                List<Map<String, Object>> resultList = DBUtil.executeQueryAndMapRows(getConnection(),
                        "SELECT * FROM DBVersion", new Object[]{});
                if (!resultList.isEmpty()) {
                    Map<String, Object> result = resultList.iterator().next();
                    // Keys are passed through DBUtil.toSafeCase to match how column names appear
                    // in the row map, and the values are cast to Date.
                    lastDbShrinkDate = (Date) result.get(DBUtil.toSafeCase("lastDbShrinkDate"));
                    lastDbShrinkExecutionEndTime = (Date) result.get(DBUtil.toSafeCase("lastDbShrinkExecutionEndTime"));
                }
            }
            new QueryBuilder("INSERT INTO DbShrinkInfo (id, lastDbShrinkDate, lastDbShrinkExecutionEndTime) " +
                    "VALUES (?, ?, ?)",
                    new Object[] {
                            Guid.next(),
                            lastDbShrinkDate,
                            lastDbShrinkExecutionEndTime
                    }).executeUpdate(getConnection());
        }
        // Dropped only after the values were copied above; dropColumnIfExists lets a rerun pass
        // when the columns are already gone.
        DBUtil.dropColumnIfExists(getConnection(), "DBVersion", "lastDbShrinkDate");
        DBUtil.dropColumnIfExists(getConnection(), "DBVersion", "lastDbShrinkExecutionEndTime");
    }
}
