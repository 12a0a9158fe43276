/*
 * Snapshot of one production order blank item. Its constructor is package-private, so only code in
 * this package, such as the blank tab DTO, can build one from an entity.
 */
package resto.franchise.dto;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductionOrderBlankItem;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductionOrderBlankItemDto {

    private UUID id;

    private UUID productOriginalId;

    private int position;

    private String comment;

    @Nullable
    private UUID containerOriginalId;

    private ProductionOrderBlankItemDto() {
    }

    ProductionOrderBlankItemDto(@NotNull ProductionOrderBlankItem item) {

        // The item's own id is converted directly. Unlike the product and container, it is not
        // mapped to an original UUID.
        this.id = item.getId().toUUID();
        this.productOriginalId = DtoHelper.getOriginalUUID(item.getProduct());
        this.position = item.getPosition();
        this.comment = item.getComment();
        // The container is resolved only when the item names one. Its id is looked up among the
        // product's containers and that container's original UUID is stored; otherwise the field
        // is null.
        this.containerOriginalId = item.getContainerId() != null ? DtoHelper.getOriginalUUIDNullable(item.getProduct().getContainerById(item.getContainerId())) : null;
    }

    public UUID getId() {
        return id;
    }

    public UUID getProductOriginalId() {
        return productOriginalId;
    }

    public int getPosition() {
        return position;
    }

    public String getComment() {
        return comment;
    }

    @Nullable
    public UUID getContainerOriginalId() {
        return containerOriginalId;
    }
}
