/*
 * Removes the TARIFF_SESSION and TARIFF_MONTH entries from the filter's transactionTypes
 * collection of every StoreSummaryReportSettings entity, and saves only the settings from which
 * something was removed.
 */
package resto.db.upgrade.script.v1_3;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

public class RemoveTransactionTypesFromReportSettings extends UpgradeScript {

    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();
        List<XMLEntity> allReportSettings = dao.loadAll("StoreSummaryReportSettings");
        for (XMLEntity reportSettings : allReportSettings) {
            XMLValue trTypesCollection = reportSettings.getProperty("filter/transactionTypes");
            Collection<XMLValue> trTypes = trTypesCollection.getCollectionValue();
            boolean updated = false;
            // Entries are removed through the iterator, so the collection can be changed while it
            // is being walked.
            for (Iterator<XMLValue> it = trTypes.iterator(); it.hasNext(); ) {
                XMLValue trType = it.next();
                String typeStr = trType.getText();
                if ("TARIFF_SESSION".equals(typeStr) || "TARIFF_MONTH".equals(typeStr)) {
                    it.remove();
                    updated = true;
                }
            }
            // Unchanged settings are not written, so a second run makes no updates.
            if (updated) {
                dao.update(reportSettings);
            }
        }

    }
}
