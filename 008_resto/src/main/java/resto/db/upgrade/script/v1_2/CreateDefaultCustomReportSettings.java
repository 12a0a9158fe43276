/*
 * After entities load, delegates to RmsDbSetup to create the default store report settings.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.RmsDbSetup;
import resto.db.upgrade.OldUpgradeScript;

public class CreateDefaultCustomReportSettings extends OldUpgradeScript {
	@NotNull
	@Override
	public String getId() {
		return "CreateDefaultCustomReportSettings";
	}

	@Override
	public void afterLoadEntites() {
		new RmsDbSetup().createDefaultStoreReportSettings();
	}
}
