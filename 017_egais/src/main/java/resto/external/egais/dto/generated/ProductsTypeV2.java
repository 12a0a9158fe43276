package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for ProductsType_v2 complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProductsType_v2">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ProductRef_v2}Product" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductsType_v2", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
    "product"
})
public class ProductsTypeV2 implements Locatable
{

    // Holds v2 products from the ProductRef_v2 namespace; elements from the v1 namespace do not
    // bind here.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected List<ProductInfoV2> product;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the product property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the product property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProduct().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductInfoV2 }
     * 
     * 
     */
    public List<ProductInfoV2> getProduct() {
        // Created on first access so callers can add items directly; the same list instance is
        // returned each time.
        if (product == null) {
            product = new ArrayList<ProductInfoV2>();
        }
        return this.product;
    }

    // Null unless the object came from the unmarshaller.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
