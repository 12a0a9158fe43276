/*
 * After entities load, delegates to OlapReportSetup to create the dish OLAP report settings.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.dbsetup.OlapReportSetup;
import resto.db.upgrade.OldUpgradeScript;

public class AddDishesOLAPReportUpgradeScript extends OldUpgradeScript {

	@NotNull
	@Override
	public String getId() {
		return "AddDishesOLAPReportUpgradeScript";
	}

	@Override
	public void afterLoadEntites() {
		OlapReportSetup.createDishOlapReportSettings();
	}
}
