/*
 * Turns ItemSaleEvent.payableAmount into a non-null column of the database's precision numeric
 * type, filling null rows with 0.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.DBUtil;
import resto.db.TableIndex;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.annotations.AcceleratedUpgrade;
import resto.db.upgrade.updaters.ColumnsUpdater;

/**
 * Declares the table, its date column, an orderId index and ColumnsUpdater use for the framework's
 * accelerated upgrade.
 */
@AcceleratedUpgrade(
        table = "ItemSaleEvent",
        dateColumn = "date",
        columnsUpdater = true,
        indexes = @TableIndex(columnNames = {"orderId"})
)
public class ChangeItemSaleEventPayableAmountColumnUpgrade extends UpgradeScript
{
    @Override
    public void runUpgradeScript() throws Exception
	{
		// The script does nothing when the table is absent.
		if ( !DBUtil.tableExists( getConnection(), "ItemSaleEvent" ) )
		{
			return;
		}

		// Filling null rows with 0 means existing data cannot break the NOT NULL constraint.
		new ColumnsUpdater( this )
                .updateTable( "ItemSaleEvent" )
                .column( "payableAmount" )
                .makeNotNull()
                .setType( DBUtil.getNumericTypeWithPrecision( getConnection() ))
                .fillWith( "0" )
                .whereColumnIsNull()
                .run();
    }
}
