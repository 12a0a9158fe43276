/*
 * Drops the EdiOrderDocument_invoices table and does nothing if it is already absent.
 */
package resto.db.upgrade.script.v9_2;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

public class DeleteEdiOrderDocumentInvoicesUpgrade extends UpgradeScript {
	@Override
	public void runUpgradeScript() throws Exception {
		DBUtil.dropTableIfExists(getConnection(), "EdiOrderDocument_invoices");
	}
}
