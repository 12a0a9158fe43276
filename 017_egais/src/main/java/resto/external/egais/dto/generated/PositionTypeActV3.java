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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", propOrder = {

})
public class PositionTypeActV3
    implements Locatable
{

    // The XML type name is shared with the other position classes. Only the namespace keeps them
    // apart in one JAXB context, so the namespace must match the ActTTNSingle_v3 schema exactly.
    // The empty propOrder lets child elements arrive in any order.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
    protected String identity;
    // required = true comes from the schema and is not checked when these setters are used. This
    // field stays null until it is set or unmarshalled.
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
    protected String informF2RegId;
    // BigDecimal keeps the scale of the XML text, so 10 and 10.000 unmarshal with different
    // scales. Compare them with compareTo, not equals.
    @XmlElement(name = "RealQuantity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
    protected BigDecimal realQuantity;
    // With no name given, the element name defaults to the field name, "alcPercent", in lower
    // camel case unlike its siblings. Renaming this field changes the XML element name.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected BigDecimal alcPercent;
    // The element name is taken from the field name, as with alcPercent. This element is optional,
    // and a null field is simply not written.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected BigDecimal alcPercentMin;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected BigDecimal alcPercentMax;
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected AMCforDocType markInfo;
    // The unmarshaller fills this with the position in the source document. It is transient, so it
    // is never marshalled back. It stays null for objects built in code.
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

    // Returns the source position recorded during unmarshalling, or null if there is none.
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller uses this to store the parse position. Setting it by hand does not change
    // the XML output.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
