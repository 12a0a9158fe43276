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
 * Shares the XML type name ShopPositionType with ShopPositionTypeV2, but the namespaces differ, so
 * JAXB treats them as distinct types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShopPositionType", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini", propOrder = {

})
public class ShopPositionTypeMini
    implements Locatable
{

    // Required, but only enforced when a schema is attached; otherwise a missing AlcCode leaves
    // null.
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini", required = true)
    protected String alcCode;
    // Exact decimal quantity; null if the element is missing.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_Mini", required = true)
    protected BigDecimal quantity;
    // Parse position set by the runtime; not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the alcCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlcCode() {
        return alcCode;
    }

    /**
     * Sets the value of the alcCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlcCode(String value) {
        this.alcCode = value;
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

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
