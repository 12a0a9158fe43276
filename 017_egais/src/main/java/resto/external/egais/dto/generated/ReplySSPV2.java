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
 * Same layout as ReplySSP, but in the ReplySSP_v2 namespace with ProductInfoReplyV2 items.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplySSP_v2", namespace = "http://fsrar.ru/WEGAIS/ReplySSP_v2", propOrder = {
    "products"
})
public class ReplySSPV2 implements Locatable
{

    // Required, so the wrapper must be set before marshalling even when there are no products. A
    // null value gives schema-invalid output.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplySSP_v2", required = true)
    protected resto.external.egais.dto.generated.ReplySSPV2.Products products;
    // Position of the element in the parsed input; never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link resto.external.egais.dto.generated.ReplySSPV2.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplySSPV2.Products getProducts() {
        // Non-null for input that satisfies the schema. It stays null on objects built in code
        // until it is set.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplySSPV2.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplySSPV2.Products value) {
        this.products = value;
    }

    // Null unless produced by unmarshalling.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplySSP_v2}Product" maxOccurs="unbounded" minOccurs="0"/>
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

        // Each ProductInfoReplyV2 entry becomes one Product element. Zero entries are allowed.
        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplySSP_v2")
        protected List<ProductInfoReplyV2> product;
        // Parse position of Products; transient.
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
            // Created on demand so the getter never returns null. Items are added through this
            // live list, since there is no setter.
            if (product == null) {
                product = new ArrayList<ProductInfoReplyV2>();
            }
            return this.product;
        }

        // Null for Products created in code.
        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }
    }

}
