/*
 * Adds a character column phoneExtension to AbstractDeliveryOrder and customerPhoneExtension to
 * Delivery. Each table is changed only if it exists and lacks the column, so a rerun leaves the
 * schema as it is.
 */
package resto.db.upgrade.script.v9_2;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

public class AddDeliveryCustomerPhoneExtensionUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        if (DBUtil.tableExists(getConnection(), "AbstractDeliveryOrder")) {
            DBUtil.createColumnIfNotExists(getConnection(), "AbstractDeliveryOrder", "phoneExtension",
                    DBUtil.getCharTypeName(getConnection()));
        }
        if (DBUtil.tableExists(getConnection(), "Delivery")) {
            DBUtil.createColumnIfNotExists(getConnection(), "Delivery", "customerPhoneExtension",
                    DBUtil.getCharTypeName(getConnection()));
        }
    }
}
