/*
 * For each listed invoice-like document table that exists, recomputes every document's
 * defaultStore from the stores on its item rows. It is kept as is when the items name no store,
 * set to that store when they name exactly one, and set to null when they name several.
 */
package resto.db.upgrade.script.v1_3;

import resto.db.DBUtil;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

public class FixDefaultStoresInDocuments extends UpgradeScript
{
    /**
     * %1$s is the document table and %2$s its item table, joined by invoice_id. For example, items
     * with stores A, A, B give a count of 2, so defaultStore becomes null.
     */
    private static final String UPDATE_QUERY =
        "update %1$s \n" +
        "set defaultStore = \n" +
        " (select case \n" +
        "    when count(distinct store) = 0 \n" +
        "      then %1$s.defaultStore \n" +
        "    when count(distinct store) = 1 \n" +
        "      then (select top 1 store from %2$s di where di.invoice_id = %1$s.id) \n" +
        "    else null end \n" +
        "  from %2$s di \n" +
        "  where di.invoice_id = %1$s.id)";

    @Override
    public void runUpgradeScript() throws Exception
    {
        updateDocument("IncomingInvoice", "IncomingInvoiceItem");
        updateDocument("OutgoingInvoice", "OutgoingInvoiceItem");
        updateDocument("ReturnedInvoice", "ReturnedInvoiceItem");
        updateDocument("SalesDocument", "SalesDocumentItem");
    }

    private void updateDocument(String documentTable, String documentItemTable)
    {
        // Document tables that do not exist are skipped, so the script works on databases that
        // lack any of them.
        if (DBUtil.tableExists(getConnection(), documentTable))
        {
            String query = String.format(UPDATE_QUERY, documentTable, documentItemTable);
            executeUpdate(new QueryBuilder(query));
        }
    }

}
