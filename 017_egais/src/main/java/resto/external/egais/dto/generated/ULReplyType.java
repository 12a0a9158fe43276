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
 * FIELD access means JAXB binds the annotated fields directly and bypasses the accessors, so logic
 * added to a setter does not run during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ULReplyType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class ULReplyType
    implements Locatable
{

    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String fullName;
    // The only optional element in this type; expect null whenever the reply leaves it out.
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String shortName;
    // The nillable flag lets the element appear with xsi:nil, which leaves this field null even
    // though the element is required.
    @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true, nillable = true)
    protected String inn;
    @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String kpp;
    // With no name given, the element name is taken from the field name, so renaming this field
    // changes the XML element it binds to.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected OrgAddressTypeULFLReply address;
    // Filled in by the JAXB runtime with the position in the source document while unmarshalling;
    // being transient, it is never written back out, and it stays null for objects built in code.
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
     *     {@link OrgAddressTypeULFLReply }
     *     
     */
    public OrgAddressTypeULFLReply getAddress() {
        return address;
    }

    /**
     * Устанавливает значение свойства address.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgAddressTypeULFLReply }
     *     
     */
    public void setAddress(OrgAddressTypeULFLReply value) {
        this.address = value;
    }

    // Part of the Locatable contract and useful for pointing error messages at the right spot in
    // the parsed reply.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
