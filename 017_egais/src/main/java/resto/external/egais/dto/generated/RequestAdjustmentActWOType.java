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
 * Only AWORegId is required here. ActNumber, ActDate and TypeWriteOff are optional, unlike in
 * RequestAdjustmentActWOSType. The empty propOrder allows the children in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWOType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentActWOType
        implements Locatable
{

    // The required flag is not enforced without a schema, so this field can be null after
    // unmarshalling.
    @XmlElement(name = "AWORegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String awoRegId;
    @XmlElement(name = "ActNumber", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String actNumber;
    // Converted through Adapter2 to and from xs:date text. A null value is omitted when
    // marshalling.
    @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date actDate;
    // Optional element. An absent element, or text that matches no enum constant, leaves this
    // field null.
    @XmlElement(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    @XmlSchemaType(name = "string")
    protected TypeWriteOff typeWriteOff;
    // Filled by the JAXB runtime with the element's source position. It is not serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the awoRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAWORegId() {
        return awoRegId;
    }

    /**
     * Sets the value of the awoRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAWORegId(String value) {
        this.awoRegId = value;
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
        // Null for instances built in code.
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
