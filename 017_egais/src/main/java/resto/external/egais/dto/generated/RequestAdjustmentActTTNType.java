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
 * Fields are bound directly by JAXB, so the accessors below are never called during marshalling.
 * The empty propOrder maps to an xs:all group, so child elements may appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActTTNType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentActTTNType
        implements Locatable
{

    // Marked required; JAXB still leaves the field null when the element is absent, because it
    // does not validate unless a schema is set on the unmarshaller.
    @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String wbRegId;
    @XmlElement(name = "ACTNUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String actnumber;
    // Written to XML as a string through Adapter2 and typed xs:date. A null date is omitted from
    // the output.
    @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date actDate;
    // Filled by the JAXB runtime with the position of this element in the parsed document. It is
    // transient and never written back out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the wbRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWBRegId() {
        // Returns the field itself, so callers share the same value as this object.
        return wbRegId;
    }

    /**
     * Sets the value of the wbRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWBRegId(String value) {
        this.wbRegId = value;
    }

    /**
     * Gets the value of the actnumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getACTNUMBER() {
        return actnumber;
    }

    /**
     * Sets the value of the actnumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setACTNUMBER(String value) {
        this.actnumber = value;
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
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null for objects built in code rather than unmarshalled.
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
