/*
 * After entities are loaded, creates the discount device through a new RmsDbSetup instance; the
 * step adds nothing beyond that single call.
 */
package resto.db.upgrade.script.v1_3;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class DiscountDeviceCreationUpgrade extends OldUpgradeScript {
    @Override
    public void afterLoadEntites() {
        new RmsDbSetup().createDiscountDevice();
    }

    @NotNull
    @Override
    public String getId() {
        return "DiscountDeviceCreationUpgrade";
    }
}
