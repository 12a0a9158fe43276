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
 * <p>Java class for AddTSType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddTSType", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", propOrder = {

})
public class AddTSType
    implements Locatable
{

    // The empty propOrder above lets these elements appear in any order in the XML.
    @XmlElement(name = "LocalClientCode", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer")
    protected String localClientCode;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer")
    protected String shortName;
    // Kept as a JAXBElement so that a missing TSNUM element and a present but nil one can be told
    // apart; a plain String could not do this.
    @XmlElementRef(name = "TSNUM", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", type = JAXBElement.class, required = false)
    protected JAXBElement<String> tsnum;
    // No element name is given, so JAXB uses the field name "address" as the element name.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true)
    protected OrgAddressTypeFOTS address;
    // Filled by the JAXB runtime with the parse position when unmarshalled; it is never written to
    // XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the localClientCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalClientCode() {
        return localClientCode;
    }

    /**
     * Sets the value of the localClientCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalClientCode(String value) {
        this.localClientCode = value;
    }

    /**
     * Gets the value of the fullName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the value of the fullName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFullName(String value) {
        this.fullName = value;
    }

    /**
     * Gets the value of the shortName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the value of the shortName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortName(String value) {
        this.shortName = value;
    }

    /**
     * Gets the value of the tsnum property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getTSNUM() {
        // Null means the TSNUM element is absent; a JAXBElement marked nil stands for a present,
        // empty one.
        return tsnum;
    }

    /**
     * Sets the value of the tsnum property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setTSNUM(JAXBElement<String> value) {
        this.tsnum = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link OrgAddressTypeFOTS }
     *     
     */
    public OrgAddressTypeFOTS getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgAddressTypeFOTS }
     *     
     */
    public void setAddress(OrgAddressTypeFOTS value) {
        this.address = value;
    }

    // Returns null for objects built in code rather than read from XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
