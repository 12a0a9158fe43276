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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", propOrder = {

})
public class PositionTypeCarrierNoticeV1
    implements Locatable
{

    // PositionType is also the XML name used by the other position classes. The CarrierNotice
    // namespace alone keeps this one apart, and the empty propOrder lets children arrive in any
    // order.
    @XmlElement(name = "PosIdentity", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected String posIdentity;
    // required = true is schema metadata only and is not enforced by this class. The product can
    // be null until it is set or unmarshalled.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected ProductInfoV2 product;
    // The element is named Quantity20, unlike the plain Quantity or RealQuantity in the other
    // position types. BigDecimal keeps the scale given in the XML text.
    @XmlElement(name = "Quantity20", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected BigDecimal quantity20;
    // This field has an explicit capitalised name, AlcPerc20, unlike the defaulted alcPercent
    // elements elsewhere. Renaming the field therefore leaves the XML element name unchanged.
    @XmlElement(name = "AlcPerc20", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected BigDecimal alcPerc20;
    // The unmarshaller fills this with the source position. It is transient, so it is never
    // written back, and it is null for objects built in code.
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

    // The unmarshaller uses this to store the parse position. It has no effect on marshalling.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
