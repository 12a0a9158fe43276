/*
 * Persisted row of a transformation document: an amount of a source product, optionally in a
 * container, that becomes an amount of a target product, optionally in another container, with an
 * optional producer. The document reads the product, amount, productTo and amountTo of each item
 * to build its transaction. getContainerId exposes the source container, so code written against
 * the base item sees the side that leaves the store.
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
import resto.front.User;

/**
 * Item of a transformation document: an amount of a product (in a container) that becomes an
 * amount of another product (in a container).
 */
@Entity
@AccessType("field")
public class TransformationDocumentItem extends AbstractProductWithUnitDocumentItem {

    /**
     * Back-reference that owns the document's items mapping; it is set only by the full
     * constructor.
     */
    @ManyToOne
    @Nullable
    private TransformationDocument document;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /**
     * Amount of the source product that leaves storeFrom; the document values the transaction from
     * it.
     */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * Source container; the shown constructor leaves it null.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerFromId;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product productTo;

    /**
     * Amount of the target product received; it does not enter the cost sum.
     */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountTo = BigDecimal.ZERO;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerToId;

    /** Producer of the product (a counteragent); null when not known. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User producer;

    @ConstructorWithoutArgs
    protected TransformationDocumentItem() {
        product = null;
        productTo = null;
    }

    /**
     * A fresh id comes from Guid.next(). The containers and producer stay null, and this
     * constructor does not add the item to the document's list.
     */
    public TransformationDocumentItem(@org.jetbrains.annotations.NotNull TransformationDocument document, int num,
                                      @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull BigDecimal amount,
                                      @org.jetbrains.annotations.NotNull Product productTo, @org.jetbrains.annotations.NotNull BigDecimal amountTo) {
        super(Guid.next(), num);
        this.document = document;
        this.product = product;
        this.amount = amount;
        this.productTo = productTo;
        this.amountTo = amountTo;
    }

    @Nullable
    public TransformationDocument getDocument() {
        return document;
    }

    /** The product that is transformed. */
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

    /** Container of the product that is transformed (same as {@link #getContainerFromId()}). */
    @Override
    @Nullable
    public Guid getContainerId() {
        // Returns the source container, the same value as getContainerFromId.
        return containerFromId;
    }

    @Nullable
    public Guid getContainerFromId() {
        return containerFromId;
    }

    /** The product it becomes. */
    @org.jetbrains.annotations.NotNull
    public Product getProductTo() {
        return productTo;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountTo() {
        return amountTo;
    }

    @Nullable
    public Guid getContainerToId() {
        return containerToId;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }
}
