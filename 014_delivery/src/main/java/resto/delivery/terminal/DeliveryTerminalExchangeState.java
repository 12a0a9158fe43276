/*
 * Keeps, for one delivery terminal, the order revision it has reached and the time of its last
 * exchange, as a cached entity that gets a fresh Guid id when built with a terminal. The terminal
 * is fixed at construction and has no setter, while the revision and the date change through
 * setters. DeliveryTerminalDao finds a state by its terminal through the DELIVERY_TERMINAL
 * property and stores it with saveDeliveryTerminalExchangeState.
 */
package resto.delivery.terminal;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.utils.DateUtils;

/**
 * How far a delivery terminal has taken the orders: the revision it knows and when it last asked.
 * One row per terminal.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "deliveryTerminalId")})
public class DeliveryTerminalExchangeState extends CachedEntity {

    // The name must match the field deliveryTerminal, since criteria queries on this property
    // filter by that field.
    public static final Property<DeliveryTerminal> DELIVERY_TERMINAL = new Property<>("deliveryTerminal");

    @NotNull
    @ManyToOne
    @JoinColumn(name = "deliveryTerminalId")
    @org.jetbrains.annotations.NotNull
    private DeliveryTerminal deliveryTerminal;

    // Zero until setKnownRevision is called.
    private int knownRevision;

    @DefaultNull
    @Nullable
    private Date lastExchangeDate;

    // Leaves the terminal null; being protected, it cannot be used from outside the package or
    // subclasses to build a state without a terminal.
    @ConstructorWithoutArgs
    protected DeliveryTerminalExchangeState() {
        this.deliveryTerminal = null;
    }

    public DeliveryTerminalExchangeState(@org.jetbrains.annotations.NotNull DeliveryTerminal deliveryTerminal) {
        super(Guid.next());
        this.deliveryTerminal = deliveryTerminal;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryTerminal getDeliveryTerminal() {
        return deliveryTerminal;
    }

    public int getKnownRevision() {
        return knownRevision;
    }

    public void setKnownRevision(int knownRevision) {
        this.knownRevision = knownRevision;
    }

    @Nullable
    public Date getLastExchangeDate() {
        // Returns the held Date object itself, not a copy.
        return lastExchangeDate;
    }

    public void setLastExchangeDate(@Nullable Date lastExchangeDate) {
        this.lastExchangeDate = DateUtils.copyDate(lastExchangeDate);
    }
}
