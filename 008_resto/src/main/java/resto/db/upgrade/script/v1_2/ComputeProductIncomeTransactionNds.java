/*
 * Before entities load, if AccountingTransaction still has sumWithoutNds, fills sumNds in every
 * row as sum minus sumWithoutNds, then drops that column. For example, sum 118 and sumWithoutNds
 * 100 give sumNds 18. When the column is missing, the script does nothing.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class ComputeProductIncomeTransactionNds extends OldUpgradeScript {
	@NotNull
	@Override
	public String getId() {
		return "ComputeProductIncomeTransactionNds";
	}

	@Override
	public void beforeLoadEntites() throws Exception {
		if(DBUtil.columnExists(HibernateSession.getJDBCConnection(),
							   "AccountingTransaction",
				               "sumWithoutNds")) {

			QueryBuilder qb = new QueryBuilder("update AccountingTransaction set sumNds = [sum] - sumWithoutNds");

			executeUpdate(qb);

			// The drop must come after the update, because the update reads this column.
			DBUtil.dropColumnIfExists(getConnection(), "AccountingTransaction", "sumWithoutNds");
		}
	}
}
