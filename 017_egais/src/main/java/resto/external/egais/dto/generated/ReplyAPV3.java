/*
 * Binds the ReplyAP_v3 XML type through JAXB field access, mirroring the earlier ReplyAP shapes in
 * its own namespace. The top level holds one required Products wrapper. The nested Products class
 * turns each Product element into an entry of a ProductInfoReplyV3 list. Both classes implement
 * Locatable and store the SAX Locator of their source element in a transient field.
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
@XmlType(name = "ReplyAP_v3", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v3", propOrder = {
    "products"
})
public class ReplyAPV3
    implements Locatable
{

    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v3", required = true)
    protected ReplyAPV3 .Products products;
    // Holds where this element started in the parsed input when location tracking is on; objects
    // created in code leave it null.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link ReplyAPV3 .Products }
     *     
     */
    public ReplyAPV3 .Products getProducts() {
        // May be null if the Products element was missing or never set.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyAPV3 .Products }
     *     
     */
    public void setProducts(ReplyAPV3 .Products value) {
        this.products = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // The Products wrapper has an anonymous schema type and lists its children in the single
    // property named product.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "product"
    })
    public static class Products
        implements Locatable
    {

        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v3")
        protected List<ProductInfoReplyV3> product;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Because the list starts null, this check makes every caller get a usable empty list
        // instead of null; later calls return that same list, so edits through it persist.
        public List<ProductInfoReplyV3> getProduct() {
            if (product == null) {
                product = new ArrayList<ProductInfoReplyV3>();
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
