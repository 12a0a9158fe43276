/*
 * After entities load, creates the Epitome payment system through DbSetupImpl.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.DbSetupImpl;
import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class EpitomePaymentSystemUpgrade extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        // The RmsDbSetup instance is discarded, so only its constructor's side effects can matter;
        // it is built before the static call.
        new RmsDbSetup();
        DbSetupImpl.createEpitomePaymentSystem();
    }

    @Override
    @NotNull
    public String getId() {
        return "EpitomePaymentSystemUpgrade";
    }

}
