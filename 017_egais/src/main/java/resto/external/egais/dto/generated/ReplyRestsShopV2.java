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
 * Children follow propOrder: RestsDate, then Products, in the ReplyRestsShop_v2 namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRestsShop_v2", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2", propOrder = {
    "restsDate",
    "products"
})
public class ReplyRestsShopV2 implements Locatable
{

    // Adapter1 handles the Date/text conversion. Required by the schema, so it must be non-null
    // when marshalling.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional; a null value drops the whole Products element.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2")
    protected resto.external.egais.dto.generated.ReplyRestsShopV2.Products products;
    // Input location set by the unmarshaller; excluded from output.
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
     *     {@link resto.external.egais.dto.generated.ReplyRestsShopV2.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplyRestsShopV2.Products getProducts() {
        // Returns null when the parsed reply had no Products element.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplyRestsShopV2.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplyRestsShopV2.Products value) {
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplyRestsShop_v2}ShopPosition" maxOccurs="unbounded" minOccurs="0"/>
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

        // Zero or more ShopPosition elements of the v2 type, repeated directly under Products.
        @XmlElement(name = "ShopPosition", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2")
        protected List<ShopPositionTypeV2> shopPosition;
        // Parse position of the wrapper; transient.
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
         * {@link ShopPositionTypeV2 }
         * 
         * 
         */
        public List<ShopPositionTypeV2> getShopPosition() {
            // Created on first call so the result is never null. Additions go through the live
            // list, since no setter exists.
            if (shopPosition == null) {
                shopPosition = new ArrayList<ShopPositionTypeV2>();
            }
            return this.shopPosition;
        }

        // Null for Products instances created in code.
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
