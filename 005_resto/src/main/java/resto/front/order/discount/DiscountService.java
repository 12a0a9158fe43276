package resto.front.order.discount;

import org.jetbrains.annotations.NotNull;

import resto.db.LocalizableValue;
import resto.localization.generated.RestoDbSetupResources;

/**
 * Discounts of the orders.
 */
public final class DiscountService {

    /**
     * Only static methods; the class is not meant to be instantiated.
     */
    private DiscountService() {
    }

    /**
     * Sets up the discount of the cloud loyalty service (version 5): the front gives it when the service
     * says so, together with other discounts, to anyone.
     */
    public static void setDefaultIikoCard5DiscountProperties(@NotNull DiscountType discount) {
        // The outer updating()/update() pair wraps all five setter calls, and each of those makes
        // its own pair as well.
        discount.updating();
        discount.setComment(new LocalizableValue(RestoDbSetupResources.DbSetup_Discount_type_iikoCard5_comment));
        // A fresh DiscountRights asks for no guest card permission.
        discount.setRights(new DiscountRights());
        discount.setCard(false);
        discount.setManual(false);
        discount.setAutomatic(true);
        discount.setCombinable(true);
        discount.update();
    }
}
