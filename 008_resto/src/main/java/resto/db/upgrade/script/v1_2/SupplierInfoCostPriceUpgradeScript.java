/*
 * After entities load, sets each SupplierInfo's cost price to its supplier product's estimated
 * purchase price.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.back.store.SupplierInfo;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;

public class SupplierInfoCostPriceUpgradeScript extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (SupplierInfo supInfo : em.getAll(SupplierInfo.class)) {
            // Entries with no supplier product, or with a product that has no estimated price,
            // keep their current cost price.
            if (supInfo.getSupplierProduct() != null && supInfo.getSupplierProduct().getEstimatedPurchasePrice() != null) {
                supInfo.setCostPrice(supInfo.getSupplierProduct().getEstimatedPurchasePrice());
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "SupplierInfoCostPriceUpgradeScript";
    }
}
