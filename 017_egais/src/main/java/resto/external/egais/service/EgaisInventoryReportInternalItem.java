/*
 * An immutable record of one internal stock movement for the EGAIS inventory report. It carries
 * the movement's date, store and product, its amount in both primary units and liters, and the
 * identity of the accounting document that produced it. The public constructor fills every field
 * and the getters read them back. A protected no-argument constructor leaves every field null.
 */
package resto.external.egais.service;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Every field except documentItemComment is marked not-null for both the validator and the IDE.
 * Only the comment may be absent.
 */
@DataClass
public class EgaisInventoryReportInternalItem {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date date;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Store store;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Product product;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final BigDecimal amountInPrimaryUnits;
    /**
     * This is the primary-unit amount multiplied by the product's effective unit capacity.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final BigDecimal amountInLiters;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid documentId;
    /**
     * The document number is never null. When the document has no number, callers pass an empty
     * string.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String documentNumber;
    @DefaultNull
    @Nullable
    private final String documentItemComment;

    /**
     * Java requires each final field to be assigned, so this constructor sets all of them to null.
     * An item built this way returns null from getters that are annotated not-null.
     */
    protected EgaisInventoryReportInternalItem() {
        date = null;
        store = null;
        product = null;
        amountInPrimaryUnits = null;
        amountInLiters = null;
        documentId = null;
        documentNumber = null;
        documentItemComment = null;
    }

    /**
     * Parameters follow field order. The constructor does no validation, so the not-null contracts
     * rely on callers.
     */
    public EgaisInventoryReportInternalItem(@org.jetbrains.annotations.NotNull Date date,
                                            @org.jetbrains.annotations.NotNull Store store,
                                            @org.jetbrains.annotations.NotNull Product product,
                                            @org.jetbrains.annotations.NotNull BigDecimal amountInPrimaryUnits,
                                            @org.jetbrains.annotations.NotNull BigDecimal amountInLiters,
                                            @org.jetbrains.annotations.NotNull Guid documentId,
                                            @org.jetbrains.annotations.NotNull String documentNumber,
                                            @Nullable String documentItemComment)
    {
        // Only the date goes through DateUtils.copyDateNotNull. The store, product, amounts, id
        // and strings are stored as the references passed in.
        this.date = DateUtils.copyDateNotNull(date);
        this.store = store;
        this.product = product;
        this.amountInPrimaryUnits = amountInPrimaryUnits;
        this.amountInLiters = amountInLiters;
        this.documentId = documentId;
        this.documentNumber = documentNumber;
        this.documentItemComment = documentItemComment;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDate() {
        return date;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountInPrimaryUnits() {
        return amountInPrimaryUnits;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountInLiters() {
        return amountInLiters;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getDocumentId() {
        return documentId;
    }

    @org.jetbrains.annotations.NotNull
    public String getDocumentNumber() {
        return documentNumber;
    }

    @Nullable
    public String getDocumentItemComment() {
        return documentItemComment;
    }

    @Override
    public String toString() {
        // The output uses Guava's toStringHelper format, with the class name followed by
        // name=value pairs.
        return MoreObjects.toStringHelper(this)
                .add("date", date)
                .add("store", store)
                .add("product", product)
                .add("amountInPrimaryUnits", amountInPrimaryUnits)
                .add("amountInLiters", amountInLiters)
                .add("documentId", documentId)
                .add("documentNumber", documentNumber)
                .toString();
    }
}
