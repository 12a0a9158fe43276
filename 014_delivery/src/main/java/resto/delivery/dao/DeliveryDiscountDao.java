/*
 * Looks up discount card types and discount cards through the EntityManager obtained from the
 * service locator. Each method fetches that manager again, and the class keeps no state between
 * calls.
 */
package resto.delivery.dao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;

public class DeliveryDiscountDao {

    @NotNull
    public List<DiscountCardType> getDiscountCardTypes() {
        final EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);

        // Only entries not marked deleted are returned.
        return em.getAllNotDeletedCopy(DiscountCardType.class);
    }

    @Nullable
    public DiscountCardType getDiscountCardType(Guid id) {
        final EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);

        return em.get(DiscountCardType.class, id);
    }

    @Nullable
    public DiscountCard getDiscountCard(@NotNull String slip) {
        // An empty string is rejected just like null, with a NullPointerException rather than a
        // null result.
        if (StringUtils.isEmpty(slip)) {
            throw new NullPointerException("slip can't be null");
        }

        final EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);
        // Scans every non-deleted card, so the cost grows with the number of cards. Cards with no
        // attached card object are skipped. The first card whose slip equals the argument exactly
        // (case-sensitive) is returned.
        final List<DiscountCard> discountCards = em.getAllNotDeletedCopy(DiscountCard.class);
        for (DiscountCard discountCard : discountCards) {
            if (discountCard.getCard() != null && slip.equals(discountCard.getCard().getSlip())) {
                return discountCard;
            }
        }
        return null;
    }
}
