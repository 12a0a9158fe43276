/*
 * Sets printBillWithFiscalChequeBeforeClosing to false on each restaurant section where it is
 * null. Only those sections are updated.
 */
package resto.db.upgrade.script.v9_2;

import java.util.List;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class SetRestaurantSectionPrintBillWithFiscalChequeBeforeClosingUpgrade extends UpgradeScript {

	@Override
	public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();

        List<XMLEntity> sections = dao.loadAll("RestaurantSection");

        for (XMLEntity section : sections) {
        	// Sections that already hold a value keep it, so rerunning the upgrade changes
        	// nothing.
        	if (!section.isPropertyNull("printBillWithFiscalChequeBeforeClosing")) {
        		continue;
        	}
        	
            section.tryCreateProperty("printBillWithFiscalChequeBeforeClosing").setBooleanValue(false);

            dao.update(section);
        }
	}

}
