/*
 * Binds the ReplyAP_v2 XML type through JAXB field access, with the same shape as ReplyAP but a
 * separate namespace. The outer class wraps one required Products element. The nested Products
 * class collects the repeated Product elements into a list of ProductInfoReplyV2. Each object
 * keeps, in a transient locator field, the SAX position of the element it was read from.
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
@XmlType(name = "ReplyAP_v2", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v2", propOrder = {
    "products"
})
public class ReplyAPV2
    implements Locatable
{

    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v2", required = true)
    protected ReplyAPV2 .Products products;
    // Filled by the JAXB runtime while reading XML and null otherwise; it is never written back
    // out as XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link ReplyAPV2 .Products }
     *     
     */
    public ReplyAPV2 .Products getProducts() {
        // Gives null until a Products element is unmarshalled or set.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyAPV2 .Products }
     *     
     */
    public void setProducts(ReplyAPV2 .Products value) {
        this.products = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // The Product elements inside this wrapper use the ReplyAP_v2 namespace, so elements from
    // another namespace are not bound to the list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "product"
    })
    public static class Products
        implements Locatable
    {

        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyAP_v2")
        protected List<ProductInfoReplyV2> product;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list lazily and hands back the same instance each time, so additions made
        // through it are what gets marshalled; no replacing setter exists.
        public List<ProductInfoReplyV2> getProduct() {
            if (product == null) {
                product = new ArrayList<ProductInfoReplyV2>();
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
