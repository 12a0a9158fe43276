/*
 * Enumerates how an exported order is served, a common order or one of two delivery kinds, each
 * bound to a fixed id 0 to 2 returned by getId.
 */
package resto.transfer.documents.orders;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum ExternalOrderServiceType implements LocalizableName {

    COMMON("Обычный заказ", 0),
    DELIVERY_BY_COURIER("Доставка курьером", 1),
    DELIVERY_PICKUP("Доставка самовывоз", 2);

    private final int id;

    ExternalOrderServiceType(final String name, final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
