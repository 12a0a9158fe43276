/*
 * After entities are loaded, takes the cafe's CafeSetup and calls its createSystemIntegrationUser;
 * the step has no logic beyond that call.
 */
package resto.db.upgrade.script.v1_3;

import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;

/**
 * Создаёт системного сотрудника для интеграции.
 */
public class CreateSystemIntegrationUserUpgrade extends OldUpgradeScript {
    @Override
    public void afterLoadEntites() {
        final CafeSetup setup = CafeSetup.getCafe();
        setup.createSystemIntegrationUser();
    }

    @NotNull
    @Override
    public String getId() {
        return "CreateSystemIntegrationUserUpgrade";
    }
}
