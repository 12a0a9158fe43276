package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Unlike RequestAdjustmentActWOType, every data element here is required, including ActNumber,
 * ActDate and TypeWriteOff. The empty propOrder allows the children in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWOSType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentActWOSType
        implements Locatable
{

    // The required flag is not checked at unmarshal time unless a schema is set, so a missing
    // element leaves this field null.
    @XmlElement(name = "AWOSRegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String awosRegId;
    @XmlElement(name = "ActNumber", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String actNumber;
    // Converted to and from its string form by Adapter2 and typed xs:date. Because type is
    // String.class, JAXB passes the adapter's output through as text.
    @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date actDate;
    // Bound by the enum's XML names. If the text matches no constant, JAXB leaves the field null
    // rather than failing.
    @XmlElement(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    @XmlSchemaType(name = "string")
    protected TypeWriteOff typeWriteOff;
    // Set by the JAXB runtime during parsing. It is transient and never written out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the awosRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAWOSRegId() {
        return awosRegId;
    }

    /**
     * Sets the value of the awosRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAWOSRegId(String value) {
        this.awosRegId = value;
    }

    /**
     * Gets the value of the actNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActNumber() {
        return actNumber;
    }

    /**
     * Sets the value of the actNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActNumber(String value) {
        this.actNumber = value;
    }

    /**
     * Gets the value of the actDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getActDate() {
        return actDate;
    }

    /**
     * Sets the value of the actDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setActDate(Date value) {
        this.actDate = value;
    }

    /**
     * Gets the value of the typeWriteOff property.
     * 
     * @return
     *     possible object is
     *     {@link TypeWriteOff }
     *     
     */
    public TypeWriteOff getTypeWriteOff() {
        // May be null even though the element is required; see the field.
        return typeWriteOff;
    }

    /**
     * Sets the value of the typeWriteOff property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeWriteOff }
     *     
     */
    public void setTypeWriteOff(TypeWriteOff value) {
        this.typeWriteOff = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null when this object was not unmarshalled.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param newLocator
     *     allowed object is
     *     {@link Locator }
     *     
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
