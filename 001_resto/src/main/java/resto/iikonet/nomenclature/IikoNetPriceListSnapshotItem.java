/*
 * Persisted entity for one product in a price list snapshot. It holds the base price, per-terminal
 * price overrides, the terminals where the product is prohibited, and whether it is in the menu.
 * Fields are accessed directly through the field access type. The changed flag marks items altered
 * within the current snapshot and is kept by callers through setChanged.
 */
package resto.iikonet.nomenclature;

import java.math.BigDecimal;
import java.util.HashMap;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.delivery.terminal.DeliveryTerminal;

/**
 * Хранит цены, включенность в меню и запрещенность для конкретного терминала.
 */
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class IikoNetPriceListSnapshotItem {

    /**
     * Stored as a reference to the Product entity through ReferenceEntityType.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    private Product product;

    @NotNull
    private BigDecimal price;

    private boolean includedInMenu;

    /**
     * Prices for terminals that differ from the base price; terminals not in the map use price.
     */
    @NotNull
    private HashMap<DeliveryTerminal, BigDecimal> customTerminalPrices;

    @NotNull
    private DeliveryTerminal[] prohibitedTerminals;

    //признак того, что в текущем снепшоте этот IikoNetPriceListSnapshotItem был изменен
    private boolean changed;

    @ConstructorWithoutArgs
    protected IikoNetPriceListSnapshotItem() {
        product = null;
        price = null;
        customTerminalPrices = null;
        prohibitedTerminals = null;
    }

    public IikoNetPriceListSnapshotItem(@NotNull Product product,
                                        @NotNull BigDecimal price,
                                        @NotNull HashMap<DeliveryTerminal, BigDecimal> customTerminalPrices,
                                        @NotNull DeliveryTerminal[] prohibitedTerminals,
                                        boolean includedInMenu) {
        this.product = product;
        this.price = price;
        this.includedInMenu = includedInMenu;
        this.customTerminalPrices = customTerminalPrices;
        this.prohibitedTerminals = prohibitedTerminals;
        // A newly built item counts as changed in the snapshot it is created for.
        this.changed = true;
    }

    @NotNull
    public Product getProduct() {
        return this.product;
    }

    @NotNull
    public BigDecimal getPrice() {
        return this.price;
    }

    /**
     * Does not set changed; callers that alter the price must mark the item with setChanged
     * themselves.
     */
    public void setPrice(@NotNull BigDecimal price) {
        this.price = price;
    }

    public boolean isIncludedInMenu() {
        return includedInMenu;
    }

    public void setIncludedInMenu(boolean includedInMenu) {
        this.includedInMenu = includedInMenu;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @NotNull
    public HashMap<DeliveryTerminal, BigDecimal> getCustomTerminalPrices() {
        // Returns the stored map itself, so changes made through it alter this item.
        return this.customTerminalPrices;
    }

    public void setCustomTerminalPrices(@NotNull HashMap<DeliveryTerminal, BigDecimal> customTerminalPrices) {
        this.customTerminalPrices = customTerminalPrices;
    }

    @NotNull
    public DeliveryTerminal[] getProhibitedTerminals() {
        // Returns the stored array itself, not a copy.
        return this.prohibitedTerminals;
    }

    public void setProhibitedTerminals(@NotNull DeliveryTerminal[] prohibitedTerminals) {
        this.prohibitedTerminals = prohibitedTerminals;
    }
}
