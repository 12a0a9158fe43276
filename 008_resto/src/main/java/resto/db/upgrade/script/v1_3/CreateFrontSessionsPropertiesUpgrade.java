/*
 * After entities are loaded, hands all of this step's work to
 * DbSetupImpl.createFrontSessionsPropertiesObjectIfNotExists.
 */
package resto.db.upgrade.script.v1_3;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.DbSetupImpl;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Создает объект FrontSessionsProperties если он еще отсутствует.
 */
public class CreateFrontSessionsPropertiesUpgrade extends OldUpgradeScript {
    @Override
    public void afterLoadEntites() {
        DbSetupImpl.createFrontSessionsPropertiesObjectIfNotExists();
    }

    @NotNull
    @Override
    public String getId() {
        return "CreateFrontSessionsPropertiesUpgrade";
    }
}
