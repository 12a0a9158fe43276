/*
 * Gives every RestaurantSection whose fiscalChequeBeforeClosing property is null an explicit false
 * value. Sections that already hold a value are skipped and are not saved again, so running twice
 * changes nothing.
 */
package resto.db.upgrade.script.v9_1;

import java.util.List;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class SetRestaurantSectionFiscalChequeBeforeClosingUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();
        List<XMLEntity> sections = dao.loadAll("RestaurantSection");

        for (XMLEntity section : sections) {
            if (!section.isPropertyNull("fiscalChequeBeforeClosing")) {
                continue;
            }
            section.createProperty("fiscalChequeBeforeClosing").setBooleanValue(false);
            dao.update(section);
        }
    }
}
