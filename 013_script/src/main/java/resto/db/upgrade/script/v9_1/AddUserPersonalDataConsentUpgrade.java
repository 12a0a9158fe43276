/*
 * Gives every User entity a personalDataConsent flag that defaults to false, keeping any value
 * already set. When the RMS is replicating, User and its dependent data are first queued for
 * forced replication.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

public class AddUserPersonalDataConsentUpgrade extends UpgradeScript {

    @Override
    public void runUpgradeScript() throws Exception {
        if (isReplicatingRMS()) {
            /*
             * Таблица User и зависимые от пользователей данные добавляются на полную перерепликацию.
             */
            addForcedReplicationClass("User");
            addForcedReplicationUserDependencies();
        }

        XMLEntityDao dao = getXmlDao();

        for (XMLEntity user : dao.iterateAll("User")) {
            XMLValue personalDataConsentProperty = user.tryGetProperty("personalDataConsent");
            // Users whose property already holds a value are skipped, so stored consent answers
            // survive a rerun.
            if (personalDataConsentProperty != null && !personalDataConsentProperty.isNull()) {
                continue;
            }

            // Only a missing or null property gets here, and each such user is saved on its own.
            user.tryCreateProperty("personalDataConsent").setBooleanValue(false);
            dao.update(user);
        }
    }
}
