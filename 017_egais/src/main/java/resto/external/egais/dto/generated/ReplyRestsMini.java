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
 * Element order is fixed by propOrder: RestsDate, then Products, in the ReplyRests_Mini namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRests_Mini", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", propOrder = {
    "restsDate",
    "products"
})
public class ReplyRestsMini implements Locatable
{

    // Adapter1 converts this Date to and from text. Required by the schema, so it must be set
    // before marshalling.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional; null omits the Products wrapper entirely, and getProducts() then returns null.
    @XmlElement(name = "Products", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini")
    protected resto.external.egais.dto.generated.ReplyRestsMini.Products products;
    // Input position recorded when unmarshalling; not written out.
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
     *     {@link resto.external.egais.dto.generated.ReplyRestsMini.Products }
     *     
     */
    public resto.external.egais.dto.generated.ReplyRestsMini.Products getProducts() {
        // Null when the parsed reply had no Products element.
        return products;
    }

    /**
     * Sets the value of the products property.
     * 
     * @param value
     *     allowed object is
     *     {@link resto.external.egais.dto.generated.ReplyRestsMini.Products }
     *     
     */
    public void setProducts(resto.external.egais.dto.generated.ReplyRestsMini.Products value) {
        this.products = value;
    }

    // Null unless produced by the unmarshaller.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReplyRests_Mini}StockPosition" maxOccurs="unbounded" minOccurs="0"/>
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

        // Zero or more StockPosition entries of the Mini type. They are repeated directly inside
        // Products.
        @XmlElement(name = "StockPosition", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini")
        protected List<StockPositionTypeMini> stockPosition;
        // Parse position of this wrapper; transient.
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
         * {@link StockPositionTypeMini }
         * 
         * 
         */
        public List<StockPositionTypeMini> getStockPosition() {
            // Never returns null. Items are added to the returned live list, because there is no
            // setter.
            if (stockPosition == null) {
                stockPosition = new ArrayList<StockPositionTypeMini>();
            }
            return this.stockPosition;
        }

        // Null for instances created in code.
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
