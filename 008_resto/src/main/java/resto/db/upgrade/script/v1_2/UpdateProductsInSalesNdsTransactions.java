/*
 * Before entities load, fills product and amount on both the from and to sides of NDSSAL
 * accounting transactions from the sales document item each transaction references. It then logs
 * how many rows changed.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.utils.log4j.RestoLogger;

public class UpdateProductsInSalesNdsTransactions extends OldUpgradeScript {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public void beforeLoadEntites() throws Exception {
        LOG.info("Updating products and amounts in nds sales transactions");
        // All four correlated subqueries look up the same SalesDocumentItem by documentItemId, so
        // a transaction with no matching item gets null in all four columns. Every NDSSAL row is
        // rewritten, including rows already filled.
        int updated = new QueryBuilder(
                "update AccountingTransaction set \n" +
                        "from_product=(select product from SalesDocumentItem sdi where sdi.id=AccountingTransaction.documentItemId),\n" +
                        "from_amount=(select amount from SalesDocumentItem sdi where sdi.id=AccountingTransaction.documentItemId),\n" +
                        "to_product=(select product from SalesDocumentItem sdi where sdi.id=AccountingTransaction.documentItemId),\n" +
                        "to_amount=(select amount from SalesDocumentItem sdi where sdi.id=AccountingTransaction.documentItemId)\n" +
                        "where type='NDSSAL'"
        ).executeUpdate(HibernateSession.getJDBCConnection());
        LOG.info("Updated " + updated + " transactions");
    }

    @NotNull
    @Override
    public String getId() {
        return "UpdateProductsInSalesNdsTransactions";
    }
}
