package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Item of an outgoing invoice: an amount of a product shipped from a store.
 */
@Entity
@AccessType("field")
public class OutgoingInvoiceItem extends AbstractInvoiceItem {

    @ManyToOne
    @Nullable
    private OutgoingInvoice invoice;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Store store;

    /** Amount in the product's main unit. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    /** Id of the product's container; null (or the empty id) for the product's main unit. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    /** Price of a price unit with VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    /** Price of a unit without VAT. */
    @DefaultNull
    @Nullable
    private BigDecimal priceWithoutNds;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @DefaultNull
    @Nullable
    private BigDecimal sumWithoutNds;

    /** VAT rate in percent included in the sum. */
    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    @DefaultNull
    @Nullable
    private BigDecimal discountSum;

    /** Unit the price is given for. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit priceUnit;

    /** Unit the amount was given in. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit amountUnit;

    /** Code of the product for the buyer. */
    @DefaultNull
    @Nullable
    private String code;

    @ConstructorWithoutArgs
    protected OutgoingInvoiceItem() {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    /** Shipped as written: the amount. */
    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getActualAmount() {
        return amount;
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public BigDecimal getPriceWithoutNds() {
        return priceWithoutNds;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    @Nullable
    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    @Nullable
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    @Nullable
    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    @Nullable
    public MeasureUnit getPriceUnit() {
        return priceUnit;
    }

    @Nullable
    public MeasureUnit getAmountUnit() {
        return amountUnit;
    }

    @Nullable
    public String getCode() {
        return code;
    }
}
