/*
 * Stops any upgrade that reaches this script: running it always throws, so an installation on
 * version 1.1 must first be brought to 1.2.6.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;

import resto.db.upgrade.UpgradeScript;

/**
 * Отклоняет обновление с версии 1.1: сначала требуется обновление до версии 1.2.6.
 */
public class V11UpgradeScriptsRunner extends UpgradeScript {
    public V11UpgradeScriptsRunner() {
        super("OldUpgradeScriptsRunner");
    }

    @Override
    public void runUpgradeScript() throws SQLException {
        throw new UnsupportedOperationException("Upgrade from version 1.1 is not supported in this release. Please contact support for upgrade to 1.2.6 first.");
    }
}
