/*
 * Stores one stop-list entry that links a delivery terminal to a product, with a balance and a
 * soft-delete flag. The terminal is mapped twice onto the deliveryTerminalId column. The raw Guid
 * field is the one that gets written. The many-to-one association is read-only, since it is
 * neither inserted nor updated. The constructor and setDeliveryTerminal set both together. The
 * static Property constants name mapped fields by string for use elsewhere.
 */
package resto.delivery.stopList;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.store.Product;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.delivery.terminal.DeliveryTerminal;

@Entity
@AccessType(value = "field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({
        @TableIndex(columnNames = {"deliveryTerminalId", "product"}),
})

public class DeliveryStopListItem extends CachedEntity{

    // Each string equals the name of a field below, so rename the constant's string whenever its
    // field is renamed.
    public static final Property<Guid> DELIVERY_TERMINAL_ID = new Property<>("deliveryTerminalId");
    public static final Property<Product> PRODUCT = new Property<>("product");
    public static final Property<Boolean> DELETED = new Property<>("deleted");
    // This is the persisted copy of the terminal key, because the association below shares the
    // column but is marked insertable = false and updatable = false.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid deliveryTerminalId;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "deliveryTerminalId", updatable = false, insertable = false, referencedColumnName = "id")
    @org.jetbrains.annotations.NotNull private DeliveryTerminal deliveryTerminal;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull private Product product;

    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull private BigDecimal balance;

    @Column
    @NotNull
    private boolean deleted;


    // default constructor to allow instantiation by reflection
    @ConstructorWithoutArgs
    protected DeliveryStopListItem() {
        // The not-null fields start out null here, so an instance built this way is not usable
        // until its state is filled in.
        this.deliveryTerminal = null;
        this.product = null;
        this.balance = null;
    }

    public DeliveryStopListItem(
            @org.jetbrains.annotations.NotNull DeliveryTerminal deliveryTerminal,
            @org.jetbrains.annotations.NotNull Product product,
            @org.jetbrains.annotations.NotNull BigDecimal balance) {
        // Each new entry gets a fresh Guid as its identity, and its deleted flag keeps the boolean
        // default of false.
        super(Guid.next());
        this.deliveryTerminal = deliveryTerminal;
        // The id is copied from the terminal because only this field writes the column, so the
        // association alone would never reach the database.
        this.deliveryTerminalId = deliveryTerminal.getId();
        this.product = product;
        this.balance = balance;
    }

    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryTerminal getDeliveryTerminal() {
        return deliveryTerminal;
    }

    public void setDeliveryTerminal(@org.jetbrains.annotations.NotNull DeliveryTerminal deliveryTerminal) {
        this.deliveryTerminal = deliveryTerminal;
        // Both fields must change together. Setting only the association would leave the stored
        // terminal key unchanged.
        this.deliveryTerminalId = deliveryTerminal.getId();
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@org.jetbrains.annotations.NotNull Product product) {
        this.product = product;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(@org.jetbrains.annotations.NotNull BigDecimal balance) {
        this.balance = balance;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    // This is null on an instance made through the no-arg constructor until its fields are
    // populated.
    public Guid getDeliveryTerminalId() {
        return deliveryTerminalId;
    }
}
