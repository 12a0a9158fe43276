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
 * A single transferred item; its children are unordered and all required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferFromShopPositionType", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", propOrder = {

})
public class TransferFromShopPositionType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected String identity;
    @XmlElement(name = "ProductCode", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected String productCode;
    // BigDecimal keeps the scale of the quantity as given, so 1.50 and 1.5 stay distinct values.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected BigDecimal quantity;
    // Each position carries one InformF2 item, and the element is required.
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected InformF2TypeItem informF2;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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
     * Код позиции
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
     * @return
     *     possible object is
     *     {@link InformF2TypeItem }
     *
     */
    public InformF2TypeItem getInformF2() {
        return informF2;
    }

    /**
     * Sets the value of the informF2 property.
     *
     * @param value
     *     allowed object is
     *     {@link InformF2TypeItem }
     *
     */
    public void setInformF2(InformF2TypeItem value) {
        this.informF2 = value;
    }

    @Override
        public Locator sourceLocation() {
        return locator;
    }

    @Override
        public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
