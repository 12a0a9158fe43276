/*
 * Maps the TSType element of the ClientRef_v2 namespace to a ClientRegId, a FullName, an optional
 * ShortName, an optional TSNUM and a nested OrgAddressTypeFOTS address. JAXB binds the fields
 * directly. The class mirrors TSReplyType member for member and differs only in its XML type name.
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

/**
 * The empty propOrder lets the children appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {})
public class TSType implements Locatable
{

    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // ShortName carries no required flag, so the field stays null when the element is left out.
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // TSNUM is wrapped in a JAXBElement through XmlElementRef, so the QName of the wrapper names
    // the written element and its nil flag can mark the element as nil. A null field means there
    // is no TSNUM at all. getTSNUM and setTSNUM pass the wrapper itself, not the String inside it.
    @XmlElementRef(name = "TSNUM", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", type = JAXBElement.class, required = false)
    protected JAXBElement<String> tsnum;
    // This element has no name, so it is read and written as address and unmarshalled into a whole
    // OrgAddressTypeFOTS.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeFOTS address;
    // The JAXB runtime fills this during unmarshalling, and sourceLocation returns it.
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
