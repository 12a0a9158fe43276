/*
 * Maps the TRType element of the ClientRef_v2 namespace to a ClientRegId and a nested
 * OrgAddressTypeTR address. JAXB binds the fields directly, and the accessors expose them.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {})
public class TRType implements Locatable
{

    // Both children are marked required in the mapping, yet the setters accept null.
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    // This element has no name, so it is read and written as address and unmarshalled into a whole
    // OrgAddressTypeTR object.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeTR address;
    // Holds the SAX position recorded during unmarshalling, which sourceLocation returns.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public String getClientRegId()
    {
        return clientRegId;
    }

    
    public void setClientRegId(String value)
    {
        this.clientRegId = value;
    }

    
    public OrgAddressTypeTR getAddress()
    {
        return address;
    }

    
    public void setAddress(OrgAddressTypeTR value)
    {
        this.address = value;
    }

    
    public Locator sourceLocation()
    {
        return locator;
    }

    
    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
