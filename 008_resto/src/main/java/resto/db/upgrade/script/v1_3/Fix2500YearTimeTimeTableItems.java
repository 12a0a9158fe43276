/*
 * Clamps far-future validity ranges in five time-table tables. In each table, every dateTo beyond
 * a cutoff is reset to DateUtils.MAX_DATE, and then every row whose dateFrom lies beyond that
 * cutoff is deleted.
 */
package resto.db.upgrade.script.v1_3;

import java.text.ParseException;
import java.util.Date;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;
import resto.utils.DateUtils;

public class Fix2500YearTimeTimeTableItems extends UpgradeScript {

	@Override
	public void runUpgradeScript() throws Exception {
		updateTimeTableItem("PreparedAssemblyChart");
		updateTimeTableItem("AssemblyChart");

		updateTimeTableItem("PaymentStrategy");

		updateTimeTableItem("PriceListItem");

		updateTimeTableItem("PriceTableItem");
	}

	private void updateTimeTableItem(String tableName) throws ParseException {
		// The cutoff string is parsed with DateUtils.DATE_FORMAT, so it must match that format; if
		// it does not, a ParseException is thrown before any table is touched.
		Date cutoffDate = DateUtils.DATE_FORMAT.parse("1.1.2499");
		DBUtil.prepareAndExecute(
				getConnection(),
				"update " + tableName + " set dateTo = ? where dateTo > ?",
				new Object[] { DateUtils.MAX_DATE, cutoffDate });
		DBUtil.prepareAndExecute(getConnection(), "delete from " + tableName
				+ " where dateFrom > ?", new Object[] { cutoffDate });
	}
}
