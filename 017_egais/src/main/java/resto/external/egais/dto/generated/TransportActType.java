/*
 * Carries the single ChangeOwnership value of a transport act in the ActTTNSingle_v4 namespace,
 * bound by JAXB straight to its field. The accessors read and write it unchecked, and the locator
 * records where the element was read from.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportActType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", propOrder = {

})
public class TransportActType
        implements Locatable
{

    // required=true shapes the schema only; unmarshalling does not on its own reject an act
    // without this element, so the getter can return null.
    @XmlElement(name = "ChangeOwnership", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
    @XmlSchemaType(name = "string")
    protected WbChangeOwnershipType changeOwnership;

    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public WbChangeOwnershipType getChangeOwnership() {
        return changeOwnership;
    }

    public void setChangeOwnership(WbChangeOwnershipType value) {
        this.changeOwnership = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
