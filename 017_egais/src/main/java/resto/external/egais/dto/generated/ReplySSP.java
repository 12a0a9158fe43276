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
 * Products is the only child element, and it is required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplySSP", namespace = "http://fsrar.ru/WEGAIS/ReplySSP", propOrder = {
    "products"
})
public class ReplySSP implements Locatable
{

    // Required: the wrapper must be present even when it holds no Product entries. A null value
    // gives schema-invalid output.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplySSP", required = true)
    protected resto.external.egais.dto.generated.ReplySSP.Products products;
    // Source position recorded on unmarshal; not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link resto.external.egais.dto.generated.ReplySSP.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplySSP.Products getProducts() {
        // For input that satisfies the schema this is non-null. Objects built in code keep null
        // until setProducts is called.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplySSP.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplySSP.Products value) {
        this.products = value;
    }

    // Null unless this object came from the unmarshaller.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplySSP}Product" maxOccurs="unbounded" minOccurs="0"/>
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

        // Zero or more Product elements of type ProductInfo. An empty list leaves Products as an
        // empty element.
        @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplySSP")
        protected List<ProductInfo> product;
        // Parse position of this wrapper; transient.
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
            // Lazily created, so the getter never returns null. Modify the returned list in place.
            if (product == null) {
                product = new ArrayList<ProductInfo>();
            }
            return this.product;
        }

        // Null for instances made in code.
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
