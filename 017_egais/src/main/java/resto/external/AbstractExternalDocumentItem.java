/*
 * Base of the persisted items of external documents: each carries a fixed position number, the
 * product of this server and the supplier's product, amounts, unit, container, price and a
 * comment. The document loads its items ordered by num and numbers new ones after the greatest
 * num. getActualAmountOrAmount picks which amount applies when both a planned and an actual amount
 * may exist.
 */
package resto.external;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.db.DefaultNull;
import resto.db.Entity;
import resto.db.Guid;

/**
 * An item of an external document: its number, the product of this server it stands for (and the
 * supplier's product), the amount, the actual amount, its unit and container, the price and a
 * comment.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractExternalDocumentItem extends Entity {

    /**
     * Position in the document; only the constructor sets it, and the document both sorts items
     * and numbers new ones by it.
     */
    private int num;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Product product;

    /**
     * The supplier's own product, kept apart from product, which is the product of this server.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Product supplierProduct;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit amountUnit;

    /** Id of the product's container; null for the product's main unit. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    /**
     * The price and all amounts stay null until they are set; nothing here checks their sign or
     * scale.
     */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    @DefaultNull
    @Nullable
    private BigDecimal amount;

    /** The amount in the primary unit of alcohol (decalitres, or litres for beer). */
    @DefaultNull
    @Nullable
    private BigDecimal amountInPrimaryUnit;

    /**
     * Null means the actual amount is not known yet, and getActualAmountOrAmount then falls back
     * to amount.
     */
    @DefaultNull
    @Nullable
    private BigDecimal actualAmount;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String comment;

    protected AbstractExternalDocumentItem() {
    }

    /**
     * Only the id, number and product are set; every other field starts as null.
     */
    protected AbstractExternalDocumentItem(Guid id, int num, @Nullable Product product) {
        super(id);
        this.num = num;
        this.product = product;
    }

    public int getNum() {
        return num;
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    /**
     * Unlike the document's setters, the item's setters assign directly, with no
     * updating()/update() around them.
     */
    public void setProduct(@Nullable Product product) {
        this.product = product;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    public void setSupplierProduct(@Nullable Product supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    @Nullable
    public MeasureUnit getAmountUnit() {
        return amountUnit;
    }

    public void setAmountUnit(@Nullable MeasureUnit amountUnit) {
        this.amountUnit = amountUnit;
    }

    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    public void setContainerId(@Nullable Guid containerId) {
        this.containerId = containerId;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    @Nullable
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@Nullable BigDecimal amount) {
        this.amount = amount;
    }

    public void setAmountInPrimaryUnit(@Nullable BigDecimal amountInPrimaryUnit) {
        this.amountInPrimaryUnit = amountInPrimaryUnit;
    }

    @Nullable
    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(@Nullable BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    /** The actual amount when it is known, else the amount. */
    @Nullable
    public BigDecimal getActualAmountOrAmount() {
        // Amount 10 with actual 9 gives 9; actual null gives 10; both null gives null.
        return actualAmount != null ? actualAmount : amount;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }
}
