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
 * RestsDate precedes Products as fixed by propOrder. Elements belong to the ReplyRests_v2
 * namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRests_v2", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", propOrder = {
    "restsDate",
    "products"
})
public class ReplyRestsV2 implements Locatable
{

    // Stored as Date and serialized as text by Adapter1. Required, so leaving it null gives
    // invalid output.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional wrapper; null means no Products element is written, and getProducts() then returns
    // null.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2")
    protected resto.external.egais.dto.generated.ReplyRestsV2.Products products;
    // Unmarshaller-supplied source position; never written out.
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
     *     {@link resto.external.egais.dto.generated.ReplyRestsV2.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplyRestsV2.Products getProducts() {
        // May be null after parsing a reply that had no Products element.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplyRestsV2.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplyRestsV2.Products value) {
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplyRests_v2}StockPosition" maxOccurs="unbounded" minOccurs="0"/>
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
        "stockPosition"
    })
    public static class Products implements Locatable
    {

        // Zero or more StockPosition entries of the v2 type, with no extra wrapper around each.
        @XmlElement(name = "StockPosition", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2")
        protected List<StockPositionTypeV2> stockPosition;
        // Parse position of Products; transient.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the stockPosition property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the stockPosition property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStockPosition().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link StockPositionTypeV2 }
         * 
         * 
         */
        public List<StockPositionTypeV2> getStockPosition() {
            // Never returns null. Entries are added to the returned live list, since there is no
            // setter.
            if (stockPosition == null) {
                stockPosition = new ArrayList<StockPositionTypeV2>();
            }
            return this.stockPosition;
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
