/*
 * Holds one write-off act position, made of an identity, a quantity and an InformB reference, and
 * JAXB binds it to XML through its fields. The empty property order lets the three child elements
 * arrive in any order, and all three are marked required.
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
@XmlType(name = "ActWriteOffPositionType", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", propOrder = {

})
public class ActWriteOffPositionType
    implements Locatable
{

    // Required applies to the schema only. JAXB without a schema does not reject a missing
    // element; the field just stays null, as quantity and informB do.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
    protected String identity;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "InformB", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
    protected InformBTypeItem informB;
    // The JAXB runtime fills this with the element's position in the source document while
    // unmarshalling and skips it when marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public InformBTypeItem getInformB() {
        return informB;
    }

    public void setInformB(InformBTypeItem value) {
        this.informB = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
