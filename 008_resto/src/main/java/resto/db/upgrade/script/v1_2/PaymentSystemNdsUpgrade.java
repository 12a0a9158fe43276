/*
 * After entities load, gives an NDS percent of 18 to each payment system that is not deleted and
 * has none, and leaves existing percents unchanged.
 */
package resto.db.upgrade.script.v1_2;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.payment.PaymentSystem;

public class PaymentSystemNdsUpgrade extends OldUpgradeScript {

    public PaymentSystemNdsUpgrade() {
    }

    public void afterLoadEntites() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        for (PaymentSystem item : em.getAllNotDeletedCopy(PaymentSystem.class)) {
            if (item.getNdsPercent() == null) {
                // The change sits between updating() and update(). Systems that already have a
                // percent are skipped, so running the script again changes nothing.
                item.updating();
                item.setNdsPercent(new BigDecimal(18));
                item.update();
            }
        }

    }

    @NotNull
    public String getId() {
        return "PaymentSystemNdsUpgrade";
    }
}
