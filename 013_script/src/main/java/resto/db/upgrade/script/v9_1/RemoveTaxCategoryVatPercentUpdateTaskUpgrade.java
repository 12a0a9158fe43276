/*
 * Deletes the scheduled tasks whose dtype is TaxCategoryVatPercentUpdateTask, and returns without
 * doing anything when the ScheduledTaskEntity table does not exist.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

public class RemoveTaxCategoryVatPercentUpdateTaskUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        if (!DBUtil.tableExists(getConnection(), "ScheduledTaskEntity")) {
            return;
        }
        DBUtil.execute(getConnection(),
                "delete from ScheduledTaskEntity where dtype = 'TaxCategoryVatPercentUpdateTask'");
    }
}
