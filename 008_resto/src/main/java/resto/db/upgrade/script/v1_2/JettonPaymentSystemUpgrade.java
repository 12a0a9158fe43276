/*
 * After entities are loaded, creates the jetton payment system through a new RmsDbSetup instance.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class JettonPaymentSystemUpgrade extends OldUpgradeScript {

    public void afterLoadEntites() {
        final RmsDbSetup rmsDbSetup = new RmsDbSetup();
        rmsDbSetup.createJettonPaymentSystem();
    }

    @NotNull
    @Override
    public String getId() {
        return "JettonPaymentSystemUpgrade";
    }
}
