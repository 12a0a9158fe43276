/*
 * Persists one line of a write-off request document. It adds a list of marks, an optional volume
 * and an optional bRegId to the shared document item fields. The public constructor hands id,
 * number, product info and internal product to the base class, then fills the remaining base
 * fields through its setters.
 */
package resto.external.egais.model.repeal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.MeasureUnit;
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
public class EgaisRequestRepealItem extends EgaisAbstractDocumentItem implements EgaisSourceBRegIdItem, EgaisVolumeItem {

    /**
     * The whole marks list is mapped as one value by the custom XMLSerializableType, which is told
     * the owning class and field name.
     */
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisRequestRepealItem"),
                    @Parameter(name = "fieldName", value = "marks")
            }
    )
    @NotNull
    private List<EgaisMark> marks = new ArrayList<>();

    @DefaultNull
    @Nullable
    private Integer volume;

    @Nullable
    private String bRegId;

    @ConstructorWithoutArgs
    protected EgaisRequestRepealItem() {
        this.volume = null;
        this.bRegId = null;
    }

    public EgaisRequestRepealItem(Guid id, int num, @NotNull EgaisProductInfo productInfo,
                                  @Nullable Product internalProduct,
                                  @Nullable Product supplierProduct,
                                  @Nullable MeasureUnit amountUnit,
                                  @Nullable Guid containerId,
                                  @Nullable BigDecimal price,
                                  @NotNull BigDecimal amount,
                                  @Nullable List<EgaisMark> marks,
                                  @Nullable Integer volume,
                                  @Nullable String bRegId) {
        // The base constructor must run first; the setters that follow fill base fields it does
        // not take.
        super(id, num, productInfo, internalProduct);
        setProduct(internalProduct);
        setSupplierProduct(supplierProduct);
        setAmountUnit(amountUnit);
        setContainerId(containerId);
        setPrice(price);
        setAmount(amount);
        // Null marks become an empty list, so the @NotNull field always holds a list, and the
        // caller's list is not kept.
        this.marks = marks == null ? new ArrayList<>() : new ArrayList<>(marks);
        this.volume = volume;
        this.bRegId = bRegId;
    }

    public @NotNull List<EgaisMark> getMarks() {
        return marks;
    }

    /**
     * Unlike the constructor, this keeps the given list itself, so later changes by the caller
     * show in the item.
     */
    public void setMarks(@NotNull List<EgaisMark> marks) {
        this.marks = marks;
    }

    /**
     * Serves the EgaisSourceBRegIdItem contract from the bRegId field.
     */
    @Override
    @Nullable
    public String getSourceBRegId() {
        return getBRegId();
    }

    @Override
    @Nullable
    public Integer getVolume() {
        return volume;
    }

    @Nullable
    public String getBRegId() {
        return bRegId;
    }

    public void setBRegId(@Nullable String bRegId) {
        this.bRegId = bRegId;
    }
}
