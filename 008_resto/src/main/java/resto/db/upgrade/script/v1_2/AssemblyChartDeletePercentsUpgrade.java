/*
 * Before entities load, drops the percent1 and percent2 columns from the AssemblyChartItem table
 * through DBUtil.dropColumnIfExists.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.upgrade.OldUpgradeScript;

public class AssemblyChartDeletePercentsUpgrade extends OldUpgradeScript {
	@NotNull
	@Override
	public String getId() {
		return "AssemblyChartDeletePercentsUpgrade";
	}

	@Override
	public void beforeLoadEntites() throws SQLException {
		DBUtil.dropColumnIfExists(getConnection(), "AssemblyChartItem", "percent1");
		DBUtil.dropColumnIfExists(getConnection(), "AssemblyChartItem", "percent2");
	}
}
