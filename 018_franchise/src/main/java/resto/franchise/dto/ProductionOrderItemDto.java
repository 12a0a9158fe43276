/*
 * Snapshot of one production order line for transfer, built by ProductionOrderDocumentDto through
 * the package-private constructor. Product, unit and container become original UUIDs through
 * DtoHelper, while the store, tab, amounts and comment are copied from the item.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductionOrderItem;
import resto.db.Guid;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductionOrderItemDto {

    @Nullable
    private UUID amountUnitId;

    @Nullable
    private UUID containerId;

    private int num;

    private UUID productId;

    private BigDecimal amount;

    private BigDecimal amountOriginal;

    private UUID storeId;

    private String tabName;

    private int tabNum;

    @Nullable
    private String comment;

    private Integer position;

    /**
     * Private no-argument constructor used by JAXB unmarshalling.
     */
    private ProductionOrderItemDto() {
    }

    ProductionOrderItemDto(@NotNull ProductionOrderItem item) {


        this.amountUnitId = DtoHelper.getOriginalUUIDNullable(item.getAmountUnit());
        // A container id that is null and one equal to Guid.EMPTY both mean no container and give
        // null. Any other id is looked up among the product's containers and replaced by that
        // container's original UUID.
        this.containerId = item.getContainerId() == null || Guid.EMPTY.equals(item.getContainerId()) ?
                null : DtoHelper.getOriginalUUIDNullable(item.getProduct().getContainerById(item.getContainerId()));
        this.num = item.getNum();
        this.productId = DtoHelper.getOriginalUUID(item.getProduct());
        this.amount = item.getAmount();
        this.amountOriginal = item.getAmountOriginal();
        // A franchise store id, when set, takes precedence over the item's store. For example, an
        // item with franchise store F and store S sends F's UUID, while one without F sends S's
        // id. Neither id is mapped to an original id.
        this.storeId = item.getFranchiseStoreId() != null ? item.getFranchiseStoreId().toUUID() : item.getStore().getId().toUUID();
        this.tabName = item.getTabName();
        this.tabNum = item.getTabNum();
        this.comment = item.getComment();
        this.position = item.getPosition();
    }

    @Nullable
    public UUID getAmountUnitId() {
        return amountUnitId;
    }

    @Nullable
    public UUID getContainerId() {
        return containerId;
    }

    public int getNum() {
        return num;
    }

    public UUID getProductId() {
        return productId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAmountOriginal() {
        return amountOriginal;
    }

    public UUID getStoreId() {
        return storeId;
    }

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

    public Integer getPosition() {
        return position;
    }
}
