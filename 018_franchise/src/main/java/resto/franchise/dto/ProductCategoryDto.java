/*
 * Serializes a product category as JAXB XML. The base ReplicationEntityDto is built from the
 * category, and only its name is added.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductCategory;

@XmlRootElement(name = "productCategory")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductCategoryDto extends ReplicationEntityDto {

    private String name;

    /**
     * JAXB needs this private no-argument constructor to create the object when it reads XML.
     */
    @SuppressWarnings("unused")
    private ProductCategoryDto() {
    }

    public ProductCategoryDto(@NotNull ProductCategory productCategory) {
        super(productCategory);
        this.name = productCategory.getName();
    }

    public String getName() {
        return name;
    }
}
