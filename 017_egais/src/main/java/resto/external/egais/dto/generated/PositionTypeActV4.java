package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Позиция документа
 * 
 * <p>Java class for PositionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", propOrder = {

})
public class PositionTypeActV4
    implements Locatable
{

    // The XML type name is shared with the other position classes. Only the ActTTNSingle_v4
    // namespace tells this class apart, so it must match the schema exactly. The empty propOrder
    // lets child elements arrive in any order.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
    protected String identity;
    // required = true is schema metadata only. The setters never check it, so this field can still
    // be null on objects built in code.
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
    protected String informF2RegId;
    // BigDecimal preserves the scale of the XML text, so 5 and 5.0 are not equal by equals(). Use
    // compareTo to compare quantities.
    @XmlElement(name = "RealQuantity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
    protected BigDecimal realQuantity;
    // With no name given, the element name is the field name, "alcPercent", in lower camel case
    // unlike the capitalised siblings. Renaming this field changes the XML element name.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected BigDecimal alcPercent;
    // The element name is taken from the field name. This element is optional, and when the field
    // is null it is left out of the output.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected BigDecimal alcPercentMin;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected BigDecimal alcPercentMax;
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected AMCforDocType markInfo;
    // Holds the source position set by the unmarshaller. @XmlTransient keeps it out of the
    // marshalled XML. It is null for instances that were not unmarshalled.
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
     * Gets the value of the informF2RegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInformF2RegId() {
        return informF2RegId;
    }

    /**
     * Sets the value of the informF2RegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInformF2RegId(String value) {
        this.informF2RegId = value;
    }

    /**
     * Gets the value of the realQuantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRealQuantity() {
        return realQuantity;
    }

    /**
     * Sets the value of the realQuantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRealQuantity(BigDecimal value) {
        this.realQuantity = value;
    }

    /**
     * Gets the value of the alcPercent property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercent() {
        return alcPercent;
    }

    /**
     * Sets the value of the alcPercent property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercent(BigDecimal value) {
        this.alcPercent = value;
    }

    /**
     * Gets the value of the alcPercentMin property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercentMin() {
        return alcPercentMin;
    }

    /**
     * Sets the value of the alcPercentMin property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercentMin(BigDecimal value) {
        this.alcPercentMin = value;
    }

    /**
     * Gets the value of the alcPercentMax property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercentMax() {
        return alcPercentMax;
    }

    /**
     * Sets the value of the alcPercentMax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercentMax(BigDecimal value) {
        this.alcPercentMax = value;
    }

    /**
     * Gets the value of the markInfo property.
     * 
     * @return
     *     possible object is
     *     {@link AMCforDocType }
     *     
     */
    public AMCforDocType getMarkInfo() {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link AMCforDocType }
     *     
     */
    public void setMarkInfo(AMCforDocType value) {
        this.markInfo = value;
    }

    // Returns the parse position, or null when this object did not come from XML.
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller calls this while parsing. The value has no effect on the XML that is
    // written.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
