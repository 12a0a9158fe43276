/*
 * Carries one assembly chart item as JAXB XML. The public constructor fills every field from an
 * AssemblyChartItem, and the getters read them back. The product, its size and its package travel
 * as UUIDs that DtoHelper derives from the entities, not as the entities themselves. JAXB reads
 * and writes the fields directly because of the field access type, and it uses the private
 * constructor when it reads XML.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AssemblyChartItem;
import resto.db.Guid;

/**
 * Item of an assembly chart. The ingredient, the size and the package are sent as original ids.
 */
@XmlRootElement(name = "assemblyChartItem")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssemblyChartItemDto {

    private UUID product;
    @Nullable private UUID productSize;
    private BigDecimal amountIn;
    private BigDecimal amountMiddle;
    private BigDecimal amountOut;
    private double sortWeight;
    private BigDecimal packageCount;
    @Nullable private Guid packageTypeId;

    /**
     * JAXB needs a no-argument constructor to create the object before it sets the fields from
     * XML. Being private, it leaves the item-based constructor as the only way for code to build
     * one.
     */
    @SuppressWarnings("unused")
    private AssemblyChartItemDto() {
    }

    public AssemblyChartItemDto(@NotNull AssemblyChartItem item) {
        this.product = DtoHelper.getOriginalUUID(item.getProduct());
        // The nullable helper is used because an item may have no size specification, in which
        // case productSize stays null.
        this.productSize = DtoHelper.getOriginalUUIDNullable(item.getProductSizeSpecification());
        this.amountIn = item.getAmountIn();
        this.amountMiddle = item.getAmountMiddle();
        this.amountOut = item.getAmountOut();
        this.sortWeight = item.getSortWeight();
        this.packageCount = item.getPackageCount();
        // The package is looked up among the product's own containers, and only when the item
        // names a package type. Its id then goes through DtoHelper and is wrapped back into a
        // Guid, so packageTypeId is null when the item has none or the helper yields none.
        UUID packageType = item.getPackageTypeId() == null ? null
                : DtoHelper.getOriginalUUIDNullable(item.getProduct().getContainerById(item.getPackageTypeId()));
        this.packageTypeId = packageType == null ? null : Guid.fromUUID(packageType);
    }

    public UUID getProduct() {
        return product;
    }

    @Nullable
    public UUID getProductSize() {
        return productSize;
    }

    public BigDecimal getAmountIn() {
        return amountIn;
    }

    public BigDecimal getAmountMiddle() {
        return amountMiddle;
    }

    public BigDecimal getAmountOut() {
        return amountOut;
    }

    public double getSortWeight() {
        return sortWeight;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    @Nullable
    public Guid getPackageTypeId() {
        return packageTypeId;
    }
}
