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
 * Fields are bound directly, so getters and setters are bypassed during marshalling. The empty
 * propOrder lets child elements appear in any order, unlike the sequenced reply types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyPlaceOfBusinessType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    
})
public class ReplyPlaceOfBusinessType implements Locatable
{

    // Required by the schema, so a null value here yields an element the schema rejects when
    // marshalled.
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    // Required but nillable: a null is written as an element marked xsi:nil rather than being
    // dropped, so the INN element is always present.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true, nillable = true)
    protected String inn;
    // Optional; a null value leaves the KPP element out entirely.
    @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String kpp;
    // Optional; omitted from the XML when null.
    @XmlElement(name = "RegNumberTS", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String regNumberTS;
    // No name is given, so the element name defaults to the field name "address", in lower case
    // unlike its siblings.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String address;
    // Filled by the unmarshaller with the element's position in the source document. It is
    // transient, so it is never written back out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clientRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientRegId() {
        return clientRegId;
    }

    /**
     * Sets the value of the clientRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientRegId(String value) {
        this.clientRegId = value;
    }

    /**
     * Gets the value of the inn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINN() {
        return inn;
    }

    /**
     * Sets the value of the inn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINN(String value) {
        this.inn = value;
    }

    /**
     * Gets the value of the kpp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKPP() {
        return kpp;
    }

    /**
     * Sets the value of the kpp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKPP(String value) {
        this.kpp = value;
    }

    /**
     * Gets the value of the regNumberTS property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegNumberTS() {
        return regNumberTS;
    }

    /**
     * Sets the value of the regNumberTS property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegNumberTS(String value) {
        this.regNumberTS = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddress(String value) {
        this.address = value;
    }

    // Returns null for instances built in code rather than unmarshalled.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
