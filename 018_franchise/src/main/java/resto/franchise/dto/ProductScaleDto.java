/*
 * Copies a product scale's name and default size into an XML-bindable replication record.
 */
package resto.franchise.dto;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductScale;

@XmlRootElement(name = "productScale")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductScaleDto extends ReplicationEntityDto {

    @NotNull private String name;
    @Nullable private UUID defaultProductSize;

    public ProductScaleDto() {
        name = null;
    }

    public ProductScaleDto(@NotNull ProductScale productScale) {
        super(productScale);
        this.name = productScale.getName();

        // Goes through the nullable helper, so unlike name this field may be null.
        defaultProductSize = DtoHelper.getOriginalUUIDNullable(productScale.getDefaultProductSize());
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public UUID getDefaultProductSize() {
        return defaultProductSize;
    }
}
