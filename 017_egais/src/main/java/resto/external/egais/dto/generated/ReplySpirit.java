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
 * <p>Java class for ReplySpirit complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReplySpirit">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Products" type="{http://fsrar.ru/WEGAIS/ReplySpirit}Products"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplySpirit", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit", propOrder = {
    "products"
})
public class ReplySpirit implements Locatable
{

    // Marked required, so the generated schema and validation expect a Products element, but
    // unmarshalling without validation can still leave this field null.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit", required = true)
    protected ReplySpirit.Products products;
    // The XML binding runtime fills this with the parse position of the element; it is transient,
    // so it is never written back out when marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link ReplySpirit.Products }
     *     
     */
    public ReplySpirit.Products getProducts() {
        // May return null when the document held no Products element and no setter has been
        // called.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplySpirit.Products }
     *     
     */
    public void setProducts(ReplySpirit.Products value) {
        this.products = value;
    }

    // Returns the position recorded when this object was unmarshalled, or null when it was built
    // in code.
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
     *         &lt;element name="Product" type="{http://fsrar.ru/WEGAIS/ReplySpirit}ProductInfo" maxOccurs="unbounded" minOccurs="0"/>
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

        // The list is allowed to be empty, and the runtime adds one entry per Product element in
        // document order.
        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplySpirit")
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
            // Created lazily so that callers never see null; an empty list and a missing list
            // marshal the same way, with no Product elements.
            if (product == null) {
                product = new ArrayList<ProductInfo>();
            }
            // Returns the live list, so adding to or clearing it changes what is marshalled.
            return this.product;
        }

        // Null unless the runtime recorded where this element was read from.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
