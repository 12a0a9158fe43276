package resto.back.sales;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * How an order is served, which its order type belongs to: in the restaurant, delivered by a
 * courier, or picked up by the customer.
 */
@DataClass
public enum OrderServiceType implements LocalizedMessages {
    /**
     * The service type an order type has when none is given; the field in OrderType starts with
     * it.
     */
    COMMON,
    DELIVERY_BY_COURIER,
    DELIVERY_PICKUP;

    /** The resource of the name of the constant. */
    @Override
    public String getResId() {
        return LocalizationUtil.getEnumNameResId(this);
    }
}
