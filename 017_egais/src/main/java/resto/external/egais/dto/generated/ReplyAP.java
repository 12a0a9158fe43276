/*
 * Binds the ReplyAP XML type to Java objects through JAXB field access. The outer class holds one
 * required Products wrapper element. The nested Products class gathers each repeated Product
 * element into a list of ProductInfo. Both classes implement Locatable, so JAXB can record in each
 * instance where its element appeared in the source document.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyAP", namespace = "http://fsrar.ru/WEGAIS/ReplyAP", propOrder = {
    "products"
})
public class ReplyAP
    implements Locatable
{

    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyAP", required = true)
    protected ReplyAP.Products products;
    // Set during unmarshalling to the SAX position of this element, and left null for objects
    // built in code; @XmlTransient keeps it out of the XML mapping.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link ReplyAP.Products }
     *     
     */
    public ReplyAP.Products getProducts() {
        // Returns null when the element was absent and nothing called setProducts.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyAP.Products }
     *     
     */
    public void setProducts(ReplyAP.Products value) {
        this.products = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // The empty type name makes this an anonymous type that exists only as the content of the
    // Products element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "product"
    })
    public static class Products
        implements Locatable
    {

        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyAP")
        protected List<ProductInfo> product;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // There is no setter, so callers change items through this live list; a null field, as in
        // a new instance, becomes an empty list on the first call.
        public List<ProductInfo> getProduct() {
            if (product == null) {
                product = new ArrayList<ProductInfo>();
            }
            return this.product;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
