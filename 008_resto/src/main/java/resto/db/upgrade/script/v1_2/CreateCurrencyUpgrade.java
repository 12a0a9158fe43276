/*
 * After entities load, sets the ruble currency on the corporation. In a non-chain edition, the
 * corporation from the RMS corporate hierarchy is changed and saved by updating the cafe. In a
 * chain edition, the singleton Corporation entity is changed and updated directly.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;
import resto.front.currency.Currency;

public class CreateCurrencyUpgrade extends OldUpgradeScript {

	@NotNull
	@Override
	public String getId() {
		// The id is the class's simple name, so renaming the class changes the id.
		return this.getClass().getSimpleName();
	}

	@Override
	public void afterLoadEntites() {
		if(!EditionManager.getInstance().current().isChain()){
			CorporationService.getRMSCorporatedHierarchy().getCorporation().setCurrency(new Currency("RUB","р.","руб.","коп.","643"));
			CafeSetup.getCafe().update();
		}else{
			Corporation corporation = RestoServiceLocator.get(EntityManager.class).getSingleton(Corporation.class);
			corporation.setCurrency(new Currency("RUB","р.","руб.","коп.","643"));
			corporation.update();
		}
	}
}
