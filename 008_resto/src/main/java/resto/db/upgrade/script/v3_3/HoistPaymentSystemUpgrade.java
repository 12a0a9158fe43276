/*
 * After entities load, creates the Hoist payment system through a new RmsDbSetup; getId gives the
 * identifier this script reports.
 */
package resto.db.upgrade.script.v3_3;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Апгрейд для платежной системы "Хоист"
 */
public class HoistPaymentSystemUpgrade extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        RmsDbSetup dbSetup = new RmsDbSetup();
        dbSetup.createHoistPaymentSystem();
    }

    @NotNull
    @Override
    public String getId() {
        return "HoistPaymentSystemUpgrade";
    }
}
