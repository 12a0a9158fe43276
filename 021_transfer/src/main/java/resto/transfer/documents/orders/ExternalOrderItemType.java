/*
 * Enumerates the kinds of line in an exported order, each bound to a fixed numeric id from 1 to 5
 * that getId returns; marked @DataClass and localizable.
 */
package resto.transfer.documents.orders;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum ExternalOrderItemType implements LocalizableName {

    SALE_ITEM("Продажа", 1),
    PAYMENT_ITEM("Оплата", 2),
    DISCOUNT_ITEM("Скидка", 3),
    WRITOFF_ITEM("Списание", 4),
    SERVICE_FEE("Сервисный сбор", 5);

    private final int id;

    ExternalOrderItemType(final String name, final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
