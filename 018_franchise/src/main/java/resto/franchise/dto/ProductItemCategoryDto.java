/*
 * Copies a product item category's code, name, short name and system flag into an XML-bindable
 * replication record; every field is copied unconditionally, with no field selection.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductItemCategory;
import resto.db.Updatable;

@XmlRootElement(name = "productItemCategory")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductItemCategoryDto extends ReplicationEntityDto {
    @Updatable
    @XmlElement
    @NotNull
    private String code;

    @Updatable
    @XmlElement
    @NotNull
    private String name;

    @Updatable
    @XmlElement
    @NotNull
    private String shortName;
    
    /**
     * Defaults to false when unmarshalled XML has no system element.
     */
    @XmlElement
    private boolean system;

    /**
     * Only for JAXB unmarshalling; the string fields stay null until the XML fills them.
     */
    private ProductItemCategoryDto() {
    }

    public ProductItemCategoryDto(@NotNull ProductItemCategory productItemCategory) {
        super(productItemCategory);
        this.code = productItemCategory.getCode();
        this.name = productItemCategory.getName();
        this.shortName = productItemCategory.getShortName();
        this.system = productItemCategory.isSystem();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isSystem() {
        return system;
    }
}
