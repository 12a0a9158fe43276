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
 * <p>Java class for FOType complex type. 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FOType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
   
})
public class FOType implements Locatable {

    // The empty propOrder on the class means the child elements may come in any order.
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // ShortName is optional, so a null value leaves the element out rather than writing it as nil.
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // The element name comes from the field name, so renaming the field changes the XML element
    // name.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeFOTS address;

    // Set only during unmarshalling and excluded from output; it stays null for instances created
    // by hand.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clientRegId property.
     * 
     */
    public String getClientRegId() {
        return clientRegId;
    }

    /**
     * Sets the value of the clientRegId property.
     * 
     */
    public void setClientRegId(String value) {
        this.clientRegId = value;
    }

    /**
     * Gets the value of the fullName property.
     * 
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the value of the fullName property.
     * 
     */
    public void setFullName(String value) {
        this.fullName = value;
    }

    /**
     * Gets the value of the shortName property.
     * 
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the value of the shortName property.
     * 
     */
    public void setShortName(String value) {
        this.shortName = value;
    }

    /**
     * Gets the value of the address property.
     * 
     */
    public OrgAddressTypeFOTS getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     */
    public void setAddress(OrgAddressTypeFOTS value) {
        this.address = value;
    }

    /**
     * Gets the source location of this object.
     * @return the source location. null if the information is not available
     */
    public Locator sourceLocation() {
        // May return null when no source location was recorded.
        return locator;
    }

    /**
     * Sets the source location for this object.
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
