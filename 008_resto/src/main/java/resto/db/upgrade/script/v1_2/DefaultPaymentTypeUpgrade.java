/*
 * After entities load, picks one non-deleted payment type, preferring cash, and makes it the
 * default of every Group that has none. Groups that already have a default keep it.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.config.Group;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentType;

public class DefaultPaymentTypeUpgrade extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        PaymentType defaultPaymentType = null;
        for (PaymentType pt : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(PaymentType.class)) {
            // Keeps the first type seen, then replaces it with the first CASH type and stops; e.g.
            // CARD, CREDIT, CASH ends on CASH, while CARD, CREDIT with no cash keeps CARD.
            if (pt.getPaymentGroup() != PaymentGroup.CASH && defaultPaymentType != null)
                continue;
            defaultPaymentType = pt;
            if (pt.getPaymentGroup() == PaymentGroup.CASH)
                break;
        }

        if (defaultPaymentType == null) return;

        for (Group g : RestoServiceLocator.get(EntityManager.class).getAll(Group.class)) {
            if (g.getDefaultPaymentType() == null) {
                g.updating();
                g.setDefaultPaymentType(defaultPaymentType);
                g.update();
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "DefaultPaymentTypeUpgrade";
    }
}
