/*
 * Holds one position of a transfer-to-shop document in the TransferToShop namespace. JAXB binds it
 * field by field: unmarshalling fills the four element fields straight from the XML, and the
 * locator with where the element sat in the source. The accessors only read and write those
 * fields, with no checks.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferToShopPositionType", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", propOrder = {

})
public class TransferToShopPositionType
        implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected String identity;
    @XmlElement(name = "ProductCode", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected String productCode;
    // BigDecimal keeps the decimal exact, so a quantity such as 12.345 is read and written without
    // the rounding a double would bring.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected InformF2TypeItem informF2;

    // XmlTransient keeps the locator out of the XML; it stays null for objects built in code
    // unless setSourceLocation is called.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String value) {
        this.productCode = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public InformF2TypeItem getInformF2() {
        return informF2;
    }

    public void setInformF2(InformF2TypeItem value) {
        this.informF2 = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
