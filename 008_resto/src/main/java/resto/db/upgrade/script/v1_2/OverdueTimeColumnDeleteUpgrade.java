/*
 * Removes overdueTime data in two steps. It drops the ProductionOrderDocument column when it
 * exists, then strips the overdueTime element from the XML of every ProductionOrderBlank entity
 * row and writes changed rows back. Each SQL statement is logged at info level before it runs.
 */
package resto.db.upgrade.script.v1_2;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

public class OverdueTimeColumnDeleteUpgrade extends UpgradeScript {
    public OverdueTimeColumnDeleteUpgrade() {
    }

    public void runUpgradeScript() {
        // The existence check lets the script run again without failing on the drop.
        if (DBUtil.columnExists(this.getConnection(), "ProductionOrderDocument", "overdueTime")) {
            this.log().info("ALTER TABLE dbo.ProductionOrderDocument DROP COLUMN overdueTime");
            (new QueryBuilder("ALTER TABLE dbo.ProductionOrderDocument DROP COLUMN overdueTime")).executeUpdate(this.getConnection());
        }

        this.log().info("SELECT id, xml from dbo.entity where type='ProductionOrderBlank'");
        (new QueryBuilder("SELECT id, xml from dbo.entity where type='ProductionOrderBlank'")).executeQuery(this.getConnection(), (r) -> {
            while(r.next()) {
                StringBuilder xmlField = new StringBuilder(r.getString(2));
                // Only the first element is cut, from its opening tag through the end of its
                // closing tag. For example, "<a><overdueTime>5</overdueTime></a>" becomes
                // "<a></a>". Rows without the tag are not updated.
                if (xmlField.indexOf("<overdueTime>") >= 0) {
                    xmlField.replace(xmlField.indexOf("<overdueTime>"), xmlField.indexOf("</overdueTime>") + "</overdueTime>".length(), "");
                    // Quotes in the XML are doubled so they stay inside the SQL literal
                    String updateScript = "UPDATE dbo.entity SET xml='" + xmlField.toString().replace("'", "''") + "' WHERE id='" + Guid.fromByteArray(r.getBytes(1)) + "'";
                    this.log().info(updateScript);
                    (new QueryBuilder(updateScript)).executeUpdate(this.getConnection());
                }
            }

        });
    }
}
