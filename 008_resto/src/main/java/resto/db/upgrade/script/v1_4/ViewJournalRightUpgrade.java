/*
 * Before entities load, rewrites the XML of every User entity, replacing the right name
 * CAN_VIEW_EMPLOYEES_JOURNEY with CAN_VIEW_EMPLOYEES_JOURNAL. replaceAll treats the name as a
 * regex, but it contains no special characters.
 */
package resto.db.upgrade.script.v1_4;

import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;

public class ViewJournalRightUpgrade extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        XmlUpgradeHelper.upgradeEntitiesXml("User", entity -> {
            return entity.getXml().replaceAll("CAN_VIEW_EMPLOYEES_JOURNEY", "CAN_VIEW_EMPLOYEES_JOURNAL");
        });
    }

    @NotNull
    @Override
    public String getId() {
        return "ViewJournalRightUpgrade";
    }
}
