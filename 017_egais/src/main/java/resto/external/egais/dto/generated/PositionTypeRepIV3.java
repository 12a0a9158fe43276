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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", propOrder = {

})
public class PositionTypeRepIV3
    implements Locatable
{

    // The XML type name is shared with the other position classes. The RepImportedProduct_v3
    // namespace is all that keeps this class apart, and the empty propOrder lets children arrive
    // in any order.
    @XmlElement(name = "ProductCode", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
    protected String productCode;
    // BigDecimal keeps the scale of the XML text, so 1 and 1.00 differ under equals(). required =
    // true is not checked by the setter.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
    protected BigDecimal quantity;
    // With no name given, the element name is the field name, "alcPercent", in lower camel case
    // unlike its siblings. Renaming this field changes the XML element name.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected BigDecimal alcPercent;
    // The element name is taken from the field name, as with alcPercent. This element is optional,
    // and a null field is left out of the output.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected BigDecimal alcPercentMin;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected BigDecimal alcPercentMax;
    // This element is optional, and a null field is not written.
    @XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected String party;
    // Identity comes after several optional elements here, while in the Act types it comes first.
    // Because propOrder is empty, the order of fields does not constrain the input.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
    protected String identity;
    // Comment1 to Comment3 are separate optional elements, not a list. Each one is omitted from
    // the output when it is null.
    @XmlElement(name = "Comment1", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected String comment1;
    @XmlElement(name = "Comment2", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected String comment2;
    @XmlElement(name = "Comment3", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected String comment3;
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected AMCforDocType markInfo;
    // The unmarshaller fills this with the source position. It is transient, so it is never
    // marshalled, and it is null for instances built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the productCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the value of the productCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductCode(String value) {
        this.productCode = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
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
     * Gets the value of the party property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParty() {
        return party;
    }

    /**
     * Sets the value of the party property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParty(String value) {
        this.party = value;
    }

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
     * Gets the value of the comment1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComment1() {
        return comment1;
    }

    /**
     * Sets the value of the comment1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComment1(String value) {
        this.comment1 = value;
    }

    /**
     * Gets the value of the comment2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComment2() {
        return comment2;
    }

    /**
     * Sets the value of the comment2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComment2(String value) {
        this.comment2 = value;
    }

    /**
     * Gets the value of the comment3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComment3() {
        return comment3;
    }

    /**
     * Sets the value of the comment3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComment3(String value) {
        this.comment3 = value;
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

    // Returns the parse position, or null when this object was not unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller stores the parse position here. The value does not affect the XML that is
    // written.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
