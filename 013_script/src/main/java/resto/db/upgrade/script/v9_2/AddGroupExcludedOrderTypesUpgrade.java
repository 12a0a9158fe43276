/*
 * Gives each Group entity without an excludedOrderTypes property an empty collection for it.
 * Groups that already contain the property, whatever its value, are neither changed nor saved.
 */
package resto.db.upgrade.script.v9_2;

import com.google.common.collect.Sets;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class AddGroupExcludedOrderTypesUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao xmlDao = getXmlDao();

        for (XMLEntity entity : xmlDao.iterateAll("Group")) {
            if (!entity.containsProperty("excludedOrderTypes")) {
                entity.createProperty("excludedOrderTypes").setCollectionValue(Sets.newHashSet());
                xmlDao.update(entity);
            }
        }
    }
}
