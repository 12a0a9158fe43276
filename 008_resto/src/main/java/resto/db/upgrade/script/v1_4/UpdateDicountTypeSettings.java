/*
 * After entities load, passes each not-deleted DiscountType's manual and automatic flags back
 * through their own setters, so whatever those setters store is rewritten from the current getter
 * values. The loop runs over a copy obtained from EntityManager.
 */
package resto.db.upgrade.script.v1_4;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.order.discount.DiscountType;

public class UpdateDicountTypeSettings extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (DiscountType discount : entityManager.getAllNotDeletedCopy(DiscountType.class)) {
            discount.setManual(discount.isManual());
            discount.setAutomatic(discount.isAutomatic());
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "UpdateDicountTypeSettings";
    }
}
