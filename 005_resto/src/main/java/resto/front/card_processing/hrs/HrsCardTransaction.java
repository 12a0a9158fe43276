/*
 * Stores a payment of an order charged to a hotel guest, as a card transaction saved with the
 * discriminator "HRS" in the shared transaction table. The guest's name, identifier and room
 * number are all optional. They are set only by the constructor and exposed only through getters.
 */
package resto.front.card_processing.hrs;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.card_processing.CardTransaction;

/**
 * Оплата заказа на номер гостя гостиничной системы (HRS).
 */
@Entity
@DiscriminatorValue("HRS")
@AccessType("field")
public class HrsCardTransaction extends CardTransaction {

    /**
     * Null when the guest's name was not given.
     */
    @DefaultNull
    @Nullable
    private String guestName;

    @DefaultNull
    @Nullable
    private String guestHrsIdentifier;

    @DefaultNull
    @Nullable
    private String roomNumber;

    @ConstructorWithoutArgs
    protected HrsCardTransaction() {
    }

    /**
     * Passes the id and order id to the base class; the three guest strings may be null.
     */
    public HrsCardTransaction(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid orderId,
                              @Nullable String guestName, @Nullable String guestHrsIdentifier, @Nullable String roomNumber) {
        super(id, orderId);
        this.guestName = guestName;
        this.guestHrsIdentifier = guestHrsIdentifier;
        this.roomNumber = roomNumber;
    }

    @Nullable
    public String getGuestName() {
        return guestName;
    }

    @Nullable
    public String getGuestHrsIdentifier() {
        return guestHrsIdentifier;
    }

    @Nullable
    public String getRoomNumber() {
        return roomNumber;
    }
}
