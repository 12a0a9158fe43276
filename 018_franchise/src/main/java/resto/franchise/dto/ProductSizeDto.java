/*
 * Copies a product size's name, short name, priority and owning scale into an XML-bindable
 * replication record.
 */
package resto.franchise.dto;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductSize;

@XmlRootElement(name = "productSize")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductSizeDto extends ReplicationEntityDto {

    @NotNull private String name;
    @NotNull private String shortName;
    private int priority;
    @NotNull private UUID productScale;

    /**
     * Used by JAXB; the reference fields stay null until unmarshalling fills them, and priority
     * stays 0 if the XML omits it.
     */
    public ProductSizeDto() {
        name = null;
        shortName = null;
        productScale = null;
    }

    public ProductSizeDto(@NotNull ProductSize productSize) {
        super(productSize);
        this.name = productSize.getName();
        // The short name is unwrapped with getValue, so the record carries a plain string.
        this.shortName = productSize.getShortName().getValue();
        this.priority = productSize.getPriority();

        // The owning scale uses the non-nullable helper, matching the @NotNull productScale field.
        this.productScale = DtoHelper.getOriginalUUID(productSize.getProductScale());
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getShortName() {
        return shortName;
    }

    public int getPriority() {
        return priority;
    }

    @NotNull
    public UUID getProductScale() {
        return productScale;
    }
}
