/*
 * Adds a payableAmount column with the database's precision numeric type to ItemSaleEvent.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

public class AddItemSaleEventPayableAmountColumnUpgrade extends UpgradeScript
{

    @Override
    public void runUpgradeScript() throws Exception
    {
		// A database without the table is skipped instead of failing.
		if ( !DBUtil.tableExists( getConnection(), "ItemSaleEvent" ) )
		{
			return;
		}
		
		DBUtil.createColumnIfNotExists( getConnection(), "ItemSaleEvent", "payableAmount", DBUtil.getNumericTypeWithPrecision( getConnection() ) );
	}

}
