/*
 * Adds a sourceEventId column of the database-specific GUID type to ItemSaleEvent.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

public class AddItemSaleEventSourceEventIdUpgrade extends UpgradeScript
{

    @Override
    public void runUpgradeScript() throws Exception
    {
		// A missing table ends the script quietly, and an existing column is left as it is.
		if ( !DBUtil.tableExists( getConnection(), "ItemSaleEvent" ) )
		{
			return;
		}

		String guidType = DBUtil.getGuidTypeName( getConnection() );
		DBUtil.createColumnIfNotExists( getConnection(), "ItemSaleEvent", "sourceEventId", guidType );
	}

}
