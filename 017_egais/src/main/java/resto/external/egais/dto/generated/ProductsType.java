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
 * <p>Java class for ProductsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProductsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ProductRef}Product" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductsType", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = {
    "product"
})
public class ProductsType implements Locatable
{

    // The schema requires at least one Product, but an empty list is still marshalled without
    // complaint unless schema validation is enabled.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected List<ProductInfo> product;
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
     * {@link ProductInfo }
     * 
     * 
     */
    public List<ProductInfo> getProduct() {
        // Lazy creation means getProduct never returns null and an absent list reads as empty.
        if (product == null) {
            product = new ArrayList<ProductInfo>();
        }
        return this.product;
    }

    // Returns the unmarshalling source position, or null when built in code.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
