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
 * Children are written in propOrder: RestsDate, then Products.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRests", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", propOrder = {
    "restsDate",
    "products"
})
public class ReplyRests implements Locatable
{

    // Converted between Date and text by Adapter1. Required, so a null value gives invalid output.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional wrapper; when null, no Products element is written at all. This differs from an
    // empty wrapper, which is written with no children.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyRests")
    protected resto.external.egais.dto.generated.ReplyRests.Products products;
    // Set by the unmarshaller to where this element began in the input; never marshalled.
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
     *     {@link resto.external.egais.dto.generated.ReplyRests.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplyRests.Products getProducts() {
        // May be null when the input had no Products element, so callers must check before reading
        // positions.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplyRests.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplyRests.Products value) {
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplyRests}StockPosition" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class Products
        implements Locatable
    {

        // Each list entry becomes one StockPosition element inside Products. The schema allows
        // zero or more.
        @XmlElement(name = "StockPosition", namespace = "http://fsrar.ru/WEGAIS/ReplyRests")
        protected List<StockPositionTypeV1> stockPosition;
        // Parse position of the Products element; transient.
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
         * {@link StockPositionTypeV1 }
         * 
         * 
         */
        public List<StockPositionTypeV1> getStockPosition() {
            // Creates the list on demand so this getter never returns null. An absent Products
            // element still makes the outer getProducts() return null.
            if (stockPosition == null) {
                stockPosition = new ArrayList<StockPositionTypeV1>();
            }
            return this.stockPosition;
        }

        // Null for Products built in code.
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
