/*
 * A persisted line of a production document, holding a product and its amount, plus an optional
 * container, size and amount factor. The public constructor sets only the document, number,
 * product and amount. The other three fields stay null, so getAmountFactor then gives 1.
 */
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
 * Item of a production document: an amount of a product (of a size) made.
 */
@Entity
@AccessType("field")
public class ProductionDocumentItem extends AbstractProductWithUnitDocumentItem {

    /**
     * The owning side of the document's items list, which is mapped by this field; it stays null
     * on an item made by the no-arg constructor.
     */
    @ManyToOne
    @Nullable
    private ProductionDocument document;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize productSize;

    /** Factor of the amount of the size to the product's main unit; null: 1. */
    @DefaultNull
    @Nullable
    private BigDecimal amountFactor;

    @ConstructorWithoutArgs
    protected ProductionDocumentItem() {
        product = null;
    }

    public ProductionDocumentItem(@org.jetbrains.annotations.NotNull ProductionDocument document, int num,
                                  @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull BigDecimal amount) {
        // Each new item gets a fresh id from Guid.next(), and num goes to the base class along
        // with it.
        super(Guid.next(), num);
        this.document = document;
        this.product = product;
        this.amount = amount;
    }

    @Nullable
    public ProductionDocument getDocument() {
        return document;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountFactor() {
        // For example, a stored factor of 0.5 is returned as 0.5, while null, as on every item
        // made by the public constructor, is returned as 1, so callers never see null.
        return amountFactor != null ? amountFactor : BigDecimal.ONE;
    }
}
