/*
 * Persists one line of an EDI order. It holds the ordered product and packaging, quantities in the
 * EDI unit and in primary units, prices and sums with and without VAT, and the product codes the
 * line was sent with. Beside these sits a second set of confirmed fields for the supplier's
 * answer. clearConfirmed empties only that second set, while the ordered values and status stay.
 * The packaging is stored as a bare id and is looked up in the line's current product on each
 * getContainer call.
 */
package resto.edi.documents;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractProductWithUnitDocumentItem;
import resto.back.store.Container;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Строка ЭДО-заказа: заказанное и подтверждённое поставщиком количество, цены и суммы.
 */
@Entity
@AccessType("field")
public class EdiOrderItem extends AbstractProductWithUnitDocumentItem {

    /**
     * Many lines can point at one order through this ManyToOne link.
     */
    @ManyToOne
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiOrderDocument ediOrder;

    /**
     * Stored by constant name in a column of at most 32 characters. A constant name has to fit
     * that length, and renaming a constant would stop rows holding the old name from loading as
     * that constant. A new line starts as NOT_CONFIRMED unless the constructor is given another
     * status.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiOrderItemStatus status = EdiOrderItemStatus.NOT_CONFIRMED;

    /**
     * getContainer calls methods on this field without a null check. Only the no-argument
     * constructor leaves it null.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Товар поставщика, которому соответствует товар позиции. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Product supplierProduct;

    /** Фасовка товара; null (или пустой id) - основная единица товара. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid containerId;

    /** Количество в единице ЭДО. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    /** Количество в основной единице товара. */
    @DefaultNull
    @Nullable
    private BigDecimal amountInPrimaryUnits;

    /** Количество в одном месте (упаковке). */
    @DefaultNull
    @Nullable
    private BigDecimal onePlaceAmount;

    /** Единица измерения количества в ЭДО. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private MeasureUnit ediAmountUnit;

    /**
     * price and sum are the values without VAT, and priceWithVAT and sumWithVAT are the values
     * with it. None of them is derived from amount in this class.
     */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    /** Сумма без НДС. */
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @DefaultNull
    @Nullable
    private BigDecimal priceWithVAT;

    @DefaultNull
    @Nullable
    private BigDecimal sumWithVAT;

    /**
     * Mapped with Hibernate's text type, as confirmedComment is.
     */
    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String comment;

    /** Код товара покупателя, с которым позиция ушла в ЭДО. */
    @DefaultNull
    @Nullable
    private String savedInternalProductCode;

    /** Код товара поставщика, с которым позиция ушла в ЭДО. */
    @DefaultNull
    @Nullable
    private String savedExternalProductCode;

    /**
     * From here on the fields mirror the ordered ones with the values the supplier confirmed. All
     * of them are nullable, and clearConfirmed resets every one.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private MeasureUnit confirmedEdiAmountUnit;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedAmount;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedAmountInPrimaryUnits;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedOnePlaceAmount;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedPrice;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedPriceVAT;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedSum;

    @DefaultNull
    @Nullable
    private BigDecimal confirmedSumVAT;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String confirmedComment;

    /**
     * Leaves ediOrder, product and amount null. status keeps its NOT_CONFIRMED initializer.
     */
    @ConstructorWithoutArgs
    protected EdiOrderItem() {
        ediOrder = null;
        product = null;
        amount = null;
    }

    public EdiOrderItem(@org.jetbrains.annotations.NotNull EdiOrderDocument ediOrder,
                        @org.jetbrains.annotations.NotNull EdiOrderItemStatus status, int num,
                        @org.jetbrains.annotations.NotNull Product product,
                        @org.jetbrains.annotations.NotNull BigDecimal amount) {
        // Each new line gets a fresh id. num is its position, passed to the base class and printed
        // later by toStringOverride through getNum().
        super(Guid.next(), num);
        this.ediOrder = ediOrder;
        // The given status replaces the NOT_CONFIRMED default.
        this.status = status;
        this.product = product;
        this.amount = amount;
    }

    @org.jetbrains.annotations.NotNull
    public EdiOrderItemStatus getStatus() {
        return status;
    }

    /**
     * Changes only the status. The confirmed values are kept or cleared separately through
     * clearConfirmed.
     */
    public void setStatus(@org.jetbrains.annotations.NotNull EdiOrderItemStatus status) {
        this.status = status;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    /**
     * getContainer looks up containerId in this product. After a product change, the same id is
     * looked up in the new product.
     */
    public void setProduct(@org.jetbrains.annotations.NotNull Product product) {
        this.product = product;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    public void setSupplierProduct(@Nullable Product supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    /**
     * Returns the raw id, which may be null or Guid.EMPTY. getContainer treats both as the primary
     * unit.
     */
    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    /** Фасовка товара позиции, или null для основной единицы. */
    @Nullable
    public Container getContainer() {
        // A null id and Guid.EMPTY both return null without asking the product. Any other id is
        // passed to product.getContainerById, and whatever that returns is returned as is.
        return containerId == null || Guid.EMPTY.equals(containerId) ? null : product.getContainerById(containerId);
    }

    @Nullable
    public BigDecimal getAmountInPrimaryUnits() {
        return amountInPrimaryUnits;
    }

    @Nullable
    public BigDecimal getOnePlaceAmount() {
        return onePlaceAmount;
    }

    @Nullable
    public BigDecimal getPriceWithVAT() {
        return priceWithVAT;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Nullable
    public String getSavedInternalProductCode() {
        return savedInternalProductCode;
    }

    /**
     * The saved codes are separate from product and supplierProduct. They keep the codes the line
     * was sent with, even if the products or their codes change later.
     */
    public void setSavedInternalProductCode(@Nullable String savedInternalProductCode) {
        this.savedInternalProductCode = savedInternalProductCode;
    }

    @Nullable
    public String getSavedExternalProductCode() {
        return savedExternalProductCode;
    }

    public void setSavedExternalProductCode(@Nullable String savedExternalProductCode) {
        this.savedExternalProductCode = savedExternalProductCode;
    }

    @Nullable
    public MeasureUnit getConfirmedEdiAmountUnit() {
        return confirmedEdiAmountUnit;
    }

    @Nullable
    public BigDecimal getConfirmedOnePlaceAmount() {
        return confirmedOnePlaceAmount;
    }

    @Nullable
    public BigDecimal getConfirmedPrice() {
        return confirmedPrice;
    }

    @Nullable
    public BigDecimal getConfirmedPriceVAT() {
        return confirmedPriceVAT;
    }

    /** Сбрасывает всё, что подтвердил поставщик (перед обработкой нового ответа на заказ). */
    public void clearConfirmed() {
        // Resets only the nine confirmed fields. Status, the ordered amount, prices, sums and
        // saved codes are kept, so a caller that also needs a new status must call setStatus
        // itself.
        confirmedEdiAmountUnit = null;
        confirmedAmount = null;
        confirmedAmountInPrimaryUnits = null;
        confirmedOnePlaceAmount = null;
        confirmedPrice = null;
        confirmedPriceVAT = null;
        confirmedSum = null;
        confirmedSumVAT = null;
        confirmedComment = null;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        // This is the quantity in the EDI unit, not in primary units. It is non-null for a line
        // built with the public constructor.
        return amount;
    }

    @Nullable
    public MeasureUnit getEdiAmountUnit() {
        return ediAmountUnit;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    @Nullable
    public BigDecimal getSumWithVAT() {
        return sumWithVAT;
    }

    public void setConfirmedEdiAmountUnit(@Nullable MeasureUnit confirmedEdiAmountUnit) {
        this.confirmedEdiAmountUnit = confirmedEdiAmountUnit;
    }

    @Nullable
    public BigDecimal getConfirmedAmount() {
        return confirmedAmount;
    }

    public void setConfirmedAmount(@Nullable BigDecimal confirmedAmount) {
        this.confirmedAmount = confirmedAmount;
    }

    public void setConfirmedAmountInPrimaryUnits(@Nullable BigDecimal confirmedAmountInPrimaryUnits) {
        this.confirmedAmountInPrimaryUnits = confirmedAmountInPrimaryUnits;
    }

    public void setConfirmedOnePlaceAmount(@Nullable BigDecimal confirmedOnePlaceAmount) {
        this.confirmedOnePlaceAmount = confirmedOnePlaceAmount;
    }

    public void setConfirmedPrice(@Nullable BigDecimal confirmedPrice) {
        this.confirmedPrice = confirmedPrice;
    }

    public void setConfirmedPriceVAT(@Nullable BigDecimal confirmedPriceVAT) {
        this.confirmedPriceVAT = confirmedPriceVAT;
    }

    @Nullable
    public BigDecimal getConfirmedSum() {
        return confirmedSum;
    }

    public void setConfirmedSum(@Nullable BigDecimal confirmedSum) {
        this.confirmedSum = confirmedSum;
    }

    @Nullable
    public BigDecimal getConfirmedSumVAT() {
        return confirmedSumVAT;
    }

    public void setConfirmedSumVAT(@Nullable BigDecimal confirmedSumVAT) {
        this.confirmedSumVAT = confirmedSumVAT;
    }

    public void setConfirmedComment(@Nullable String confirmedComment) {
        this.confirmedComment = confirmedComment;
    }

    @Override
    protected String toStringOverride() {
        // Prints the base description from defaultToString, then num, product, the ordered amount
        // and status. Prices and confirmed values are left out.
        return String.format("%s {num=%d, product=%s, amount=%s, status=%s}", defaultToString(this), getNum(), product, amount, status);
    }
}
