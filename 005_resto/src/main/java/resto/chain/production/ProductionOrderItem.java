package resto.chain.production;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractProductWithUnitDocumentItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Item of a production order: an amount of a product, possibly in one of its containers, ordered
 * to a store of the ordering department.
 */
@Entity
@AccessType("field")
public class ProductionOrderItem extends AbstractProductWithUnitDocumentItem {

    /**
     * Owning side of the document's mappedBy item list. It stays null only after the no-argument
     * constructor.
     */
    @ManyToOne
    @Nullable
    private ProductionOrderDocument document;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Store the product is ordered to. */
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

    /** Unit the amount was entered in. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MeasureUnit amountUnit;

    /** Amount first ordered, before the order was changed. */
    @DefaultNull
    @Nullable
    private BigDecimal amountOriginal;

    /** Tab of the production order blank the item comes from, by name and number. */
    @DefaultNull
    @Nullable
    private String tabName;

    /**
     * 0 when the item comes from no blank tab.
     */
    @DefaultNumber(0)
    private int tabNum;

    @DefaultNull
    @Nullable
    private String comment;

    /** Position of the item on its blank tab. */
    @DefaultNull
    @Nullable
    private Integer position;

    /** Store of the franchise counterpart the item is ordered to, when the order came from it. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseStoreId;

    /**
     * Leaves product and store unset despite their not-null annotations.
     */
    @ConstructorWithoutArgs
    protected ProductionOrderItem() {
    }

    public ProductionOrderItem(@org.jetbrains.annotations.NotNull ProductionOrderDocument document, int num,
                               @org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull BigDecimal amount,
                               @Nullable MeasureUnit amountUnit, @org.jetbrains.annotations.NotNull Store store,
                               @Nullable String tabName, int tabNum, @Nullable Guid containerId, @Nullable String comment,
                               @Nullable Integer position, @Nullable BigDecimal amountOriginal) {
        // Each item gets a fresh id from Guid.next(), so two items built from the same data never
        // share one. num sets its place under the document's NumComparator.
        super(Guid.next(), num);
        // Sets only the back-reference that owns the link. The item is not added to the document's
        // item list here, so the caller must add it.
        this.document = document;
        this.product = product;
        // Stored as passed, with no conversion by amountUnit here. The caller supplies the amount
        // already in the main unit.
        this.amount = amount;
        this.amountUnit = amountUnit;
        this.store = store;
        this.tabName = tabName;
        this.tabNum = tabNum;
        this.containerId = containerId;
        this.comment = comment;
        this.position = position;
        this.amountOriginal = amountOriginal;
    }

    /** The order the item belongs to. */
    public ProductionOrderDocument getDocument() {
        return document;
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

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public MeasureUnit getAmountUnit() {
        return amountUnit;
    }

    @Nullable
    public BigDecimal getAmountOriginal() {
        return amountOriginal;
    }

    @Nullable
    public String getTabName() {
        return tabName;
    }

    public int getTabNum() {
        return tabNum;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Nullable
    public Integer getPosition() {
        return position;
    }

    @Nullable
    public Guid getFranchiseStoreId() {
        return franchiseStoreId;
    }

    /**
     * Not set by the constructor. Assigned directly, with no updating()/update() pair.
     */
    public void setFranchiseStoreId(@Nullable Guid franchiseStoreId) {
        this.franchiseStoreId = franchiseStoreId;
    }
}
