/*
 * Makes the concrete delivery-order entity, stored under the discriminator value DO, and gives it
 * a deep copy under new ids. cloneWithNewId first copies the order itself. It then rebuilds each
 * child collection from copies of this order's own elements, so every copy points back at the new
 * order. Guests and combos are copied before items because the item copies look up their new guest
 * and combo ids in the maps those two loops fill.
 */
package resto.delivery.order;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.core.EntityUtil;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.front.survey.SurveyItemResponse;

/**
 * A delivery order: what a customer ordered, where and when it goes, and how far it got. Kept in
 * the database only and read through {@link resto.delivery.dao.DeliveryOrdersDao}.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("DO")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class DeliveryOrder extends AbstractDeliveryOrder {

    /**
     * Lets the persistence layer build an instance when loading; it sets nothing beyond what the
     * superclass constructor does.
     */
    @ConstructorWithoutArgs
    public DeliveryOrder() {
        super();
    }

    /**
     * A copy of the order under a new id, with copies of its items, guests, combos, payments,
     * discounts and opinion marks under new ids too; items keep pointing at the copied guests and
     * combos.
     */
    @NotNull
    public DeliveryOrder cloneWithNewId() {
        DeliveryOrder clone = EntityUtil.deepCloneWithNewIds(this);

        // Maps each old guest id to its new guest id; the item loop below reads it. For example,
        // an item of guest G1 whose copy became G7 gets guest id G7.
        Map<Guid, Guid> newGuestIds = new HashMap<>();
        // Each collection of the clone is cleared and refilled, so it ends up holding only the
        // copies made in these loops, each linked to the clone rather than to this order.
        clone.guests.clear();
        for (DeliveryOrderGuest guest : guests) {
            DeliveryOrderGuest clonedGuest = EntityUtil.deepCloneWithNewIds(guest);
            clonedGuest.setDeliveryOrder(clone);
            clone.guests.add(clonedGuest);
            newGuestIds.put(guest.getId(), clonedGuest.getId());
        }
        Map<Guid, Guid> newComboIds = new HashMap<>();
        clone.combos.clear();
        for (DeliveryOrderComboInfo combo : combos) {
            DeliveryOrderComboInfo clonedCombo = EntityUtil.deepCloneWithNewIds(combo);
            clonedCombo.setDeliveryOrder(clone);
            clone.combos.add(clonedCombo);
            newComboIds.put(combo.getId(), clonedCombo.getId());
        }
        clone.items.clear();
        for (DeliveryOrderItem item : items) {
            DeliveryOrderItem clonedItem = EntityUtil.deepCloneWithNewIds(item);
            clonedItem.setDeliveryOrder(clone);
            // An item whose guest or combo id is not found among this order's guests or combos
            // gets null from the map, so its copy loses that link; items with no guest or combo
            // are left as the deep copy made them.
            if (item.getGuestId() != null) {
                clonedItem.setGuestId(newGuestIds.get(item.getGuestId()));
            }
            if (item.getComboId() != null) {
                clonedItem.setComboId(newComboIds.get(item.getComboId()));
            }
            clone.items.add(clonedItem);
        }
        clone.paymentItems.clear();
        for (DeliveryPaymentItem paymentItem : paymentItems) {
            DeliveryPaymentItem clonedPaymentItem = EntityUtil.deepCloneWithNewIds(paymentItem);
            clonedPaymentItem.setDeliveryOrder(clone);
            clone.paymentItems.add(clonedPaymentItem);
        }
        clone.discounts.clear();
        for (DeliveryDiscount discount : discounts) {
            DeliveryDiscount clonedDiscount = EntityUtil.deepCloneWithNewIds(discount);
            clonedDiscount.setDeliveryOrder(clone);
            clone.discounts.add(clonedDiscount);
        }
        clone.opinionMarks.clear();
        for (SurveyItemResponse mark : opinionMarks) {
            SurveyItemResponse clonedMark = EntityUtil.deepCloneWithNewIds(mark);
            // Marks are tied to the order by id rather than by reference, so each takes the
            // clone's id, which deepCloneWithNewIds already assigned.
            clonedMark.setDeliveryOrderId(clone.getId());
            clone.opinionMarks.add(clonedMark);
        }
        return clone;
    }
}
