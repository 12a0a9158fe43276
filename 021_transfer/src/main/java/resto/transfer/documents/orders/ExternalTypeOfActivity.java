/*
 * Enumerates the activity type of an exported order, each constant bound to a fixed numeric id
 * from 0 to 2 that getId returns.
 */
package resto.transfer.documents.orders;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum ExternalTypeOfActivity implements LocalizableName {

    RESTAURANT("Ресторан", 0),
    DELIVERY("Доставка", 1),
    TAKEAWAY("takeaway", 2);

    private final int id;

    ExternalTypeOfActivity(final String name, final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
