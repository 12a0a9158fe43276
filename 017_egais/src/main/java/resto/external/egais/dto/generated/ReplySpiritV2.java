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
 * <p>Java class for ReplySpirit_v2 complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReplySpirit_v2">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Products" type="{http://fsrar.ru/WEGAIS/ReplySpirit_v2}Products"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplySpirit_v2", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit_v2", propOrder = {
    "products"
})
public class ReplySpiritV2 implements Locatable
{

    // Required in the schema, yet the field stays null if the input skipped the element and was
    // not validated.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit_v2", required = true)
    protected ReplySpiritV2 .Products products;
    // Set by the binding runtime during unmarshalling and excluded from output by the transient
    // marker.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link ReplySpiritV2 .Products }
     *     
     */
    public ReplySpiritV2 .Products getProducts() {
        // May be null when no Products element was read or set.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplySpiritV2 .Products }
     *     
     */
    public void setProducts(ReplySpiritV2 .Products value) {
        this.products = value;
    }

    // Gives the parse position, or null for objects created in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Product" type="{http://fsrar.ru/WEGAIS/ReplySpirit_v2}ProductInfoReply_v2" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "product"
    })
    public static class Products implements Locatable
    {

        // Holds zero or more entries, in the order the Product elements appeared.
        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit_v2")
        protected List<ProductInfoReplyV2> product;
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
         * {@link ProductInfoReplyV2 }
         * 
         * 
         */
        public List<ProductInfoReplyV2> getProduct() {
            // Creating the list on first access means callers can add without a null check; an
            // empty list produces no Product elements.
            if (product == null) {
                product = new ArrayList<ProductInfoReplyV2>();
            }
            // This is the backing list itself, not a copy, so edits go straight into the object.
            return this.product;
        }

        public Locator sourceLocation() {
            return locator;
        }

        // Normally called only by the binding runtime while unmarshalling.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
