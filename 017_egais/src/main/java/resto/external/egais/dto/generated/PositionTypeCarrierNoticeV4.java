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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", propOrder = {

})
public class PositionTypeCarrierNoticeV4
    implements Locatable
{

    // The XML type name is shared with the other position classes. The CarrierNotice_v4 namespace
    // is what tells this class apart from PositionTypeCarrierNoticeV1, and the empty propOrder
    // lets children arrive in any order.
    @XmlElement(name = "PosIdentity", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected String posIdentity;
    // required = true is not enforced by the setters. The product stays null until it is set or
    // unmarshalled.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected ProductInfoV2 product;
    // BigDecimal keeps the scale given in the XML text, so compare quantities with compareTo
    // rather than equals.
    @XmlElement(name = "Quantity20", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected BigDecimal quantity20;
    // The element name is given explicitly, so renaming this field does not change the XML element
    // name AlcPerc20.
    @XmlElement(name = "AlcPerc20", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected BigDecimal alcPerc20;
    // Holds the parse position set by the unmarshaller. It is transient and null for objects built
    // in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the posIdentity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPosIdentity() {
        return posIdentity;
    }

    /**
     * Sets the value of the posIdentity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPosIdentity(String value) {
        this.posIdentity = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoV2 }
     *     
     */
    public ProductInfoV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoV2 }
     *     
     */
    public void setProduct(ProductInfoV2 value) {
        this.product = value;
    }

    /**
     * Gets the value of the quantity20 property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity20() {
        return quantity20;
    }

    /**
     * Sets the value of the quantity20 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity20(BigDecimal value) {
        this.quantity20 = value;
    }

    /**
     * Gets the value of the alcPerc20 property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPerc20() {
        return alcPerc20;
    }

    /**
     * Sets the value of the alcPerc20 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPerc20(BigDecimal value) {
        this.alcPerc20 = value;
    }

    // Returns the recorded parse position, or null.
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller calls this. The value is never marshalled.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
