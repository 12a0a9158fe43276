/*
 * Changes type SWROFF to WROFF for transactions and write-off events that refer to an existing
 * WriteoffDocument, and logs how many rows of each were updated.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class FixWriteoffTransactionTypes extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        // Transactions whose documentId has no WriteoffDocument row keep SWROFF.
        int count = new QueryBuilder("update AccountingTransaction set type='WROFF' where type='SWROFF' " +
                "and exists (select * from WriteoffDocument wd where wd.id=documentId)").executeUpdate(
                HibernateSession.getJDBCConnection());

        log().info("Updated " + count + " transactions");

        // The count variable is reused for the event update, which checks writeoffDocumentId
        // instead of documentId.
        count = new QueryBuilder("update ProductWriteoffEvent set type='WROFF' where type='SWROFF' " +
                "and exists (select * from WriteoffDocument wd where wd.id=writeoffDocumentId)").executeUpdate(
                HibernateSession.getJDBCConnection());

        log().info("Updated " + count + " events");
    }

    @NotNull
    @Override
    public String getId() {
        return "FixWriteoffTransactionTypes";
    }
}
