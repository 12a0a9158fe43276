/*
 * A single line of a venue write-off. On top of the base item data it holds the sale sum, volume,
 * EGAIS marks, bRegId and internal write-off liters. getSourceBRegId returns bRegId to fulfil
 * EgaisSourceBRegIdItem, and the accessors are plain field reads and writes without extra logic.
 */
package resto.external.egais.model.shop;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisSourceBRegIdItem;
import resto.external.egais.model.EgaisVolumeItem;
import resto.external.egais.model.markinfo.EgaisMark;

@Entity
@AccessType("field")
public class EgaisShopWriteoffItem extends EgaisAbstractDocumentItem implements EgaisSourceBRegIdItem, EgaisVolumeItem {

    /**
     * Optional sale sum; convertItem does not copy it into repeal items.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sumSale;

    /**
     * A positive volume makes an item count as non-zero in getNonZeroItemByAlcCodeReversed even
     * when its amount is zero.
     */
    @DefaultNull
    @Nullable
    private Integer volume;

    /**
     * Stored as XML through XMLSerializableType, with the class and field name as parameters. Mark
     * lookups treat null and empty as "no marks", but reprocessMarks skips only items whose list
     * is null.
     */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisShopWriteoffItem"),
            @Parameter(name = "fieldName", value = "marks"),
    })
    @Nullable
    private List<EgaisMark> marks;

    /**
     * The owner's mark processing skips items whose bRegId is null. The bRegId lookups match it
     * with Objects.equals, so null matches only null.
     */
    @Nullable
    private String bRegId;

    /**
     * Optional liter figure; convertItem does not copy it into repeal items.
     */
    @DefaultNull
    @Nullable
    private BigDecimal internalWriteoffLiters;

    @ConstructorWithoutArgs(publicInSharp = true)
    @SuppressWarnings("unused")
    protected EgaisShopWriteoffItem() {
    }

    /**
     * This constructor does not set volume, so it stays null until setVolume is called.
     */
    public EgaisShopWriteoffItem(Guid id,
                                 int num,
                                 @NotNull EgaisProductInfo productInfo,
                                 @Nullable BigDecimal sumSale,
                                 @Nullable String bRegId,
                                 @Nullable List<EgaisMark> marks,
                                 @Nullable Product internalProduct,
                                 @Nullable BigDecimal internalWriteoffLiters) {
        super(id, num, productInfo, internalProduct);
        this.sumSale = sumSale;
        this.bRegId = bRegId;
        this.marks = marks;
        this.internalWriteoffLiters = internalWriteoffLiters;
    }

    @Nullable
    public BigDecimal getSumSale() {
        return sumSale;
    }

    public void setSumSale(@Nullable BigDecimal sumSale) {
        this.sumSale = sumSale;
    }

    @Override
    @Nullable
    public Integer getVolume() {
        return volume;
    }

    public void setVolume(@Nullable Integer volume) {
        this.volume = volume;
    }

    @Override
    @Nullable
    public String getSourceBRegId() {
        // Delegates to getBRegId, so the source bRegId and the item's own bRegId are always the
        // same value.
        return getBRegId();
    }

    @Nullable
    public String getBRegId() {
        return bRegId;
    }

    public void setBRegId(@Nullable String bRegId) {
        this.bRegId = bRegId;
    }

    @Nullable
    public List<EgaisMark> getMarks() {
        return marks;
    }

    public void setMarks(@Nullable List<EgaisMark> marks) {
        this.marks = marks;
    }

    @Nullable
    public BigDecimal getInternalWriteoffLiters() {
        return internalWriteoffLiters;
    }

    public void setInternalWriteoffLiters(@Nullable BigDecimal internalWriteoffLiters) {
        this.internalWriteoffLiters = internalWriteoffLiters;
    }

}
