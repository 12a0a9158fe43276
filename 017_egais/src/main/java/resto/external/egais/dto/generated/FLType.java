/*
 * Binds an entrepreneur record with registration id, names, INN and address. It mirrors
 * FLReplyType element for element, but its address uses OrgAddressTypeULFL, so an object of one
 * class cannot be passed where the other is expected without copying each field. The empty
 * propOrder lets the children come in any order.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Russian private entrepreneur.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FLType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class FLType implements Locatable {

    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    // FullName is optional and reads as null when absent.
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // INN lives in the field inn but is reached through getINN and setINN; the stored string is
    // returned as given.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String inn;
    // The address is required and is bound under a lower-case element name, while the other
    // children are capitalized.
    @XmlElement(name = "address", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeULFL address;
    // Source position from unmarshalling; it is not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getClientRegId() {
        return clientRegId;
    }

    public void setClientRegId(String value) {
        this.clientRegId = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }

    public String getINN() {
        return inn;
    }

    public void setINN(String value) {
        this.inn = value;
    }

    public OrgAddressTypeULFL getAddress() {
        return address;
    }

    public void setAddress(OrgAddressTypeULFL value) {
        this.address = value;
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
