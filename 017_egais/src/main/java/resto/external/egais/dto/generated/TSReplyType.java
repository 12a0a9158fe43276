/*
 * Maps the TSReplyType element of the ClientRef_v2 namespace: a ClientRegId, a FullName, an
 * optional ShortName, an optional TSNUM and a nested OrgAddressTypeFOTS address. Its fields and
 * bindings match TSType field for field, so the two classes hold the same content under different
 * XML type names. JAXB binds the fields directly, and the accessors only pass values through.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSReplyType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {})
public class TSReplyType implements Locatable
{

    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // ShortName has no required flag, so getShortName returns null when the element is missing.
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // TSNUM is held as a JAXBElement rather than a String, so the wrapper carries the element name
    // and its nil flag along with the value. A null field means the element was absent. When the
    // field is set, the QName inside the wrapper decides which element is written.
    @XmlElementRef(name = "TSNUM", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", type = JAXBElement.class, required = false)
    protected JAXBElement<String> tsnum;
    // This element has no name, so it is read and written as address, as a nested
    // OrgAddressTypeFOTS.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeFOTS address;
    // The source position is recorded during unmarshalling and never marshalled.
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

    
    public String getFullName()
    {
        return fullName;
    }

    
    public void setFullName(String value)
    {
        this.fullName = value;
    }

    
    public String getShortName()
    {
        return shortName;
    }

    
    public void setShortName(String value)
    {
        this.shortName = value;
    }

    
    public JAXBElement<String> getTSNUM()
    {
        return tsnum;
    }

    
    public void setTSNUM(JAXBElement<String> value)
    {
        this.tsnum = value;
    }

    
    public OrgAddressTypeFOTS getAddress()
    {
        return address;
    }

    
    public void setAddress(OrgAddressTypeFOTS value)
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
