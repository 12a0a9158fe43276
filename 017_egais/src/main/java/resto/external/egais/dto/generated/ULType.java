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
 * The empty propOrder maps to an xs:all group, so child elements may come in any order, each
 * appearing at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ULType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class ULType
    implements Locatable
{

    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // Optional, so it may be null after unmarshalling, and the marshaller leaves out the element
    // when it is null.
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // Because the element is nillable, null here may mean an explicit xsi:nil was sent rather than
    // that the element was missing.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true, nillable = true)
    protected String inn;
    @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String kpp;
    // Uses OrgAddressTypeULFL, whereas the reply type uses OrgAddressTypeULFLReply, so address
    // objects cannot be passed straight from one type to the other.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeULFL address;
    // Set by the unmarshaller and marked transient so it is not serialized, which means it is null
    // on any instance built by hand.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства clientRegId.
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
     * Устанавливает значение свойства clientRegId.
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
     * Получает значение свойства fullName.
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
     * Устанавливает значение свойства fullName.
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
     * Получает значение свойства shortName.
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
     * Устанавливает значение свойства shortName.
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
     * Получает значение свойства inn.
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
     * Устанавливает значение свойства inn.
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
     * Получает значение свойства kpp.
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
     * Устанавливает значение свойства kpp.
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
     * Получает значение свойства address.
     * 
     * @return
     *     possible object is
     *     {@link OrgAddressTypeULFL }
     *     
     */
    public OrgAddressTypeULFL getAddress() {
        return address;
    }

    /**
     * Устанавливает значение свойства address.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgAddressTypeULFL }
     *     
     */
    public void setAddress(OrgAddressTypeULFL value) {
        this.address = value;
    }

    // Gives the spot in the source document where this element was read, or null if the object was
    // not produced by unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
