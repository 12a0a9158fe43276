package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * RestsDate is written before Products, following propOrder. The namespace is ReplyRestsShop_Mini.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRestsShop_Mini", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini", propOrder = {
    "restsDate",
    "products"
})
public class ReplyRestsShopMini implements Locatable
{

    // Bound as text through Adapter1. Required, so a null value gives schema-invalid output.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional wrapper; when null, the Products element is omitted and getProducts() returns null.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini")
    protected resto.external.egais.dto.generated.ReplyRestsShopMini.Products products;
    // Recorded source position; never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the restsDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getRestsDate() {
        return restsDate;
    }

    /**
     * Sets the value of the restsDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setRestsDate(Date value) {
        this.restsDate = value;
    }

    /**
     * Gets the value of the products property.
     * 
     * @return
     *     possible object is
     *     {@link resto.external.egais.dto.generated.ReplyRestsShopMini.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplyRestsShopMini.Products getProducts() {
        // Check for null; the wrapper is absent when the reply listed no Products element.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplyRestsShopMini.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplyRestsShopMini.Products value) {
        this.products = value;
    }

    // Null unless this object was unmarshalled.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini}ShopPosition" maxOccurs="unbounded" minOccurs="0"/>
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
        "shopPosition"
    })
    public static class Products implements Locatable
    {

        // Holds ShopPosition entries, not StockPosition as the stock reply types do. Zero or more
        // are allowed.
        @XmlElement(name = "ShopPosition", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini")
        protected List<ShopPositionTypeMini> shopPosition;
        // Parse position of Products; transient.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the shopPosition property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the shopPosition property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getShopPosition().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ShopPositionTypeMini }
         * 
         * 
         */
        public List<ShopPositionTypeMini> getShopPosition() {
            // Lazily created, so the result is never null. Mutate the returned list directly.
            if (shopPosition == null) {
                shopPosition = new ArrayList<ShopPositionTypeMini>();
            }
            return this.shopPosition;
        }

        // Null for objects built in code.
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
