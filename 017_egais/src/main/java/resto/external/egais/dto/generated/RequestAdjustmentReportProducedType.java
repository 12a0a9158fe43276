package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Maps one ReportProducedType element of the RequestAdjustmentData namespace; fields bind directly
 * because access is FIELD, so the accessors are never consulted by JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportProducedType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentReportProducedType implements Locatable {

    // Marked required in the schema mapping, yet nothing here rejects null; an unset value is
    // simply omitted when marshalling.
    @XmlElement(name = "RegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String regId;
    @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String number;
    // Adapter2 converts between the xs:date text and java.util.Date, so any time-of-day part set
    // here is governed by that adapter, not by this class.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected java.util.Date date;
    // Optional like Date; a null value produces no ProducedDate element at all.
    @XmlElement(name = "ProducedDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected java.util.Date producedDate;
    // Filled by the unmarshaller with the source position of this element, and excluded from the
    // XML output itself.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the regId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegId() {
        return regId;
    }

    /**
     * Sets the value of the regId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegId(String value) {
        this.regId = value;
    }

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNUMBER() {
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
    public void setNUMBER(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link java.util.Date }
     *     
     */
    public java.util.Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.util.Date }
     *     
     */
    public void setDate(java.util.Date value) {
        this.date = value;
    }

    /**
     * Gets the value of the producedDate property.
     * 
     * @return
     *     possible object is
     *     {@link java.util.Date }
     *     
     */
    public java.util.Date getProducedDate() {
        return producedDate;
    }

    /**
     * Sets the value of the producedDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.util.Date }
     *     
     */
    public void setProducedDate(java.util.Date value) {
        this.producedDate = value;
    }

    // Returns null for objects built in code rather than read from XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
