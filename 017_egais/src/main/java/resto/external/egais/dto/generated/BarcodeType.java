package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Empty propOrder means an xs:all group: the five children are matched by name in any order and
 * written in declaration order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BarcodeType", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", propOrder = {

})
public class BarcodeType
    implements Locatable
{

    // All five fields are plain strings with no format checks here; a required but null field is
    // just omitted on marshal.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String identity;
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String type;
    @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String rank;
    @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String number;
    @XmlElement(name = "Barcode", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String barcode;
    // Captured from the parser on unmarshal and excluded from output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the rank property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRank() {
        return rank;
    }

    /**
     * Sets the value of the rank property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRank(String value) {
        this.rank = value;
    }

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the barcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Sets the value of the barcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBarcode(String value) {
        this.barcode = value;
    }

    // Null unless this object was unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
