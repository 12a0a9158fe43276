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
 * <p>Java class for FLType_ClaimIssue complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FLType_ClaimIssue", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
   
})
public class FLTypeClaimIssue implements Locatable {

    // Serialized as ClientRegId in the ClientRef_v2 namespace; the schema marks it required, but
    // the setter never checks for null.
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // Both required and nillable, so a null value is written as an INN element with xsi:nil="true"
    // rather than being left out.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true, nillable = true)
    protected String inn;
    // The Java name addressUr maps to the XML name address_ur; renaming the field does not change
    // the element name.
    @XmlElement(name = "address_ur", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgUrAddressTypeULFL addressUr;
    // With no name given, the element name defaults to the field name, so renaming this field
    // changes the XML element it binds to.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeULFL address;

    // Filled in by the unmarshaller with the parse position when location tracking is on; it is
    // never marshalled, so objects built in code keep it null.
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
     * Gets the value of the inn property.
     * 
     */
    public String getINN() {
        return inn;
    }

    /**
     * Sets the value of the inn property.
     * 
     */
    public void setINN(String value) {
        this.inn = value;
    }

    /**
     * Gets the value of the addressUr property.
     * 
     */
    public OrgUrAddressTypeULFL getAddressUr() {
        return addressUr;
    }

    /**
     * Sets the value of the addressUr property.
     * 
     */
    public void setAddressUr(OrgUrAddressTypeULFL value) {
        this.addressUr = value;
    }

    /**
     * Gets the value of the address property.
     * 
     */
    public OrgAddressTypeULFL getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     */
    public void setAddress(OrgAddressTypeULFL value) {
        this.address = value;
    }

    /**
     * Gets the source location of this object.
     * @return the source location. null if the information is not available
     */
    public Locator sourceLocation() {
        // Returns null for objects created in code or parsed without location tracking.
        return locator;
    }

    /**
     * Sets the source location for this object.
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
