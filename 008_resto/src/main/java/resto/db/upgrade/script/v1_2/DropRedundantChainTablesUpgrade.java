/*
 * Drops seven tables for fast menus, tree menu change documents and price lists, each only when it
 * exists, and logs every drop. Each table is checked on its own, so a database holding only some
 * of them is handled, and a second run drops nothing.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;

import resto.db.DBUtil;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

public class DropRedundantChainTablesUpgrade extends UpgradeScript {

    public void runUpgradeScript() throws SQLException {
        // Without the existence check, DROP TABLE on a missing table raises an SQLException, which
        // leaves the method and stops the remaining drops.
        if (DBUtil.tableExists(getConnection(), "FastMenuChangeDocument")) {
            log().info("DROP TABLE FastMenuChangeDocument");
            new QueryBuilder("DROP TABLE FastMenuChangeDocument").executeUpdate(getConnection());
        }

        if (DBUtil.tableExists(getConnection(), "FastMenuTable")) {
            log().info("DROP TABLE FastMenuTable");
            new QueryBuilder("DROP TABLE FastMenuTable").executeUpdate(getConnection());
        }

        if (DBUtil.tableExists(getConnection(), "FastMenuTableItem")) {
            log().info("DROP TABLE FastMenuTableItem");
            new QueryBuilder("DROP TABLE FastMenuTableItem").executeUpdate(getConnection());
        }

        if (DBUtil.tableExists(getConnection(), "TreeMenuChangeDocument")) {
            log().info("DROP TABLE TreeMenuChangeDocument");
            new QueryBuilder("DROP TABLE TreeMenuChangeDocument").executeUpdate(getConnection());
        }

        if (DBUtil.tableExists(getConnection(), "TreeMenuChangeDocumentItem")) {
            log().info("DROP TABLE TreeMenuChangeDocumentItem");
            new QueryBuilder("DROP TABLE TreeMenuChangeDocumentItem").executeUpdate(getConnection());
        }

        // The price list tables come last, so a failure on any earlier drop leaves them in place.
        if (DBUtil.tableExists(getConnection(), "PriceListTable")) {
            log().info("DROP TABLE PriceListTable");
            new QueryBuilder("DROP TABLE PriceListTable").executeUpdate(getConnection());
        }

        if (DBUtil.tableExists(getConnection(), "PriceListItem")) {
            log().info("DROP TABLE PriceListItem");
            new QueryBuilder("DROP TABLE PriceListItem").executeUpdate(getConnection());
        }
    }
}
