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
 * The XML type name ULType_ClaimIssue contains an underscore that the Java class name drops; the
 * empty propOrder again allows the children in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ULType_ClaimIssue", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class ULTypeClaimIssue
    implements Locatable
{

    // Unlike ULType, this type has no ShortName element, so every one of these fields is required.
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // Being nillable, it may arrive as xsi:nil and be read back as null even though the element is
    // required.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true, nillable = true)
    protected String inn;
    @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String kpp;
    // The field is addressUr but the XML element is address_ur, so lookups by element name have to
    // use the underscored form.
    @XmlElement(name = "address_ur", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgUrAddressTypeULFL addressUr;
    // Required alongside address_ur, so a valid document carries both address elements.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeULFL address;
    // Only an unmarshaller writes this field, and it is ignored when marshalling.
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
     * Получает значение свойства addressUr.
     * 
     * @return
     *     possible object is
     *     {@link OrgUrAddressTypeULFL }
     *     
     */
    public OrgUrAddressTypeULFL getAddressUr() {
        return addressUr;
    }

    /**
     * Устанавливает значение свойства addressUr.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgUrAddressTypeULFL }
     *     
     */
    public void setAddressUr(OrgUrAddressTypeULFL value) {
        this.addressUr = value;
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

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
