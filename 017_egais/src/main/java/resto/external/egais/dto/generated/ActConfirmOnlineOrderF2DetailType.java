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
 * Empty propOrder gives an xs:all group, so InformF2, QuantityF2 and Price are read in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "F2DetailType", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", propOrder = {
        
})
public class ActConfirmOnlineOrderF2DetailType
        implements Locatable
{

    // Required by the schema only; a null here passes through the setter and fails at marshal time
    // only if validation is switched on.
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
    protected InformF2TypeItemBC informF2;
    // BigDecimal keeps the exact decimal text, so 2.000 round-trips with its scale instead of
    // being rounded.
    @XmlElement(name = "QuantityF2", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
    protected BigDecimal quantityF2;
    // The price is held separately from the quantity and is never multiplied by it here.
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
    protected BigDecimal price;
    // Parse-time location, excluded from XML output and null on objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the informF2 property.
     * 
     * @return
     *     possible object is
     *     {@link InformF2TypeItemBC }
     *     
     */
    public InformF2TypeItemBC getInformF2() {
        return informF2;
    }

    /**
     * Sets the value of the informF2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link InformF2TypeItemBC }
     *     
     */
    public void setInformF2(InformF2TypeItemBC value) {
        this.informF2 = value;
    }

    /**
     * Gets the value of the quantityF2 property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantityF2() {
        return quantityF2;
    }

    /**
     * Sets the value of the quantityF2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantityF2(BigDecimal value) {
        this.quantityF2 = value;
    }

    /**
     * Gets the value of the price property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     */
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller sets this while reading; it has no effect on the marshalled document.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
