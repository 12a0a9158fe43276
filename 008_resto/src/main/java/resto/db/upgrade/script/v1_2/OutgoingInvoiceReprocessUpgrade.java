/*
 * After entities load, re-saves each processed outgoing invoice dated on or after the entity
 * manager's period start date, first as NEW and then as PROCESSED again. This runs only outside DB
 * mode, and only for a chain edition or when temporary replication is enabled. In DB mode it just
 * logs a warning.
 */
package resto.db.upgrade.script.v1_2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentsDao;
import resto.back.store.OutgoingInvoice;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.index.IntervalCriteria;

public class OutgoingInvoiceReprocessUpgrade extends OldUpgradeScript {
    public OutgoingInvoiceReprocessUpgrade() {
    }

    public void afterLoadEntites() {
        if (RestoServiceLocator.DB_MODE) {
            this.log().warn.format("OutgoingInvoiceReprocessUpgrade doesn't work in DB-mode", new Object[0]);
        } else {
            boolean enableReplication = RestoServiceLocator.get(RestoProperties.class).isTemporaryEnableReplication();
            DocumentsDao docsDao = RestoServiceLocator.get(DocumentsDao.class);
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            if (EditionManager.INSTANCE.current().isChain() || enableReplication) {
                // The interval is open-ended and includes the period start date itself.
                Collection<OutgoingInvoice> invoices = docsDao.getDocumentsCopy(OutgoingInvoice.class, IntervalCriteria.greaterOrEqualsThan(em.getPeriodStartDate()));
                if (this.log().isDebugEnabled()) {
                    this.log().debug("Reprocessing outgoing invoices");
                }

                for (OutgoingInvoice invoice : invoices) {
                    // Invoices in any other status are left alone. Because the second save
                    // restores PROCESSED, each invoice ends in the status it started with.
                    if (invoice.getStatus() == DocumentStatus.PROCESSED) {
                        invoice.saveWithStatus(DocumentStatus.NEW);
                        invoice.saveWithStatus(DocumentStatus.PROCESSED);
                    }
                }
            }

        }
    }

    @NotNull
    public String getId() {
        return "OutgoingInvoiceReprocessUpgrade";
    }
}
