package resto.back.store.services;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.Guid;

/**
 * Item of a service document: the service (a product), its amount and sums, and where it is
 * accounted.
 */
public interface ServiceItem {

    /**
     * Never null: the service itself, kept as a product.
     */
    @NotNull
    Product getProduct();

    @NotNull
    BigDecimal getAmount();

    /**
     * OutgoingServiceItem always returns null here.
     */
    @Nullable
    Guid getContainerId();

    /** Store of the item; null for services, which take nothing from a store. */
    @Nullable
    Store getStore();

    /** Price of a unit with VAT; null when not known. */
    @Nullable
    BigDecimal getPrice();

    /** Sum with VAT after the discount. */
    @Nullable
    BigDecimal getSumAfterDiscount();

    /** VAT in the sum; null when not kept. */
    @Nullable
    BigDecimal getSumNds();

    /**
     * VAT rate; null when no VAT is kept, like getSumNds.
     */
    @Nullable
    BigDecimal getNdsPercent();

    /** Account the sum of the service goes to; null for the document's. */
    @Nullable
    Account getAccount();
}
