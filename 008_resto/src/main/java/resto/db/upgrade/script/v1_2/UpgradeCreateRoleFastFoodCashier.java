/*
 * After entities load, adds the fast food cashier role by calling createRoleFastFoodCashier on a
 * new RmsDbSetup instance.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class UpgradeCreateRoleFastFoodCashier extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        RmsDbSetup rmsDbSetup = new RmsDbSetup();
        rmsDbSetup.createRoleFastFoodCashier();
    }

    @NotNull
    @Override
    public String getId() {
        return "UpgradeCreateRoleFastFoodCashier";
    }
}
