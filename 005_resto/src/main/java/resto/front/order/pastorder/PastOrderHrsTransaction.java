/*
 * Keeps the guest name, hotel-system guest identifier and room number of a payment charged to a
 * hotel guest; nothing here changes them after construction.
 */
package resto.front.order.pastorder;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;

/**
 * Оплата прошлого заказа на номер гостя гостиничной системы.
 */
@DataClass
public class PastOrderHrsTransaction {

    @DefaultNull
    @Nullable
    private String guestName;

    @DefaultNull
    @Nullable
    private String guestHrsIdentifier;

    @DefaultNull
    @Nullable
    private String roomNumber;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PastOrderHrsTransaction() {
    }

    /**
     * Any of the three values may be null, and each is stored as given.
     */
    public PastOrderHrsTransaction(@Nullable String guestName, @Nullable String guestHrsIdentifier, @Nullable String roomNumber) {
        this.guestName = guestName;
        this.guestHrsIdentifier = guestHrsIdentifier;
        this.roomNumber = roomNumber;
    }
}
