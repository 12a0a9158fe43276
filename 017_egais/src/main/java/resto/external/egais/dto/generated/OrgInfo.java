/*
 * Describes an organization in the first reference version: identity, registration id, names, tax
 * identifiers and an OrgAddressTypeV1 address, read and written by JAXB through its fields. Most
 * elements are plain Strings. INN, UNP and RNN are JAXBElement values whose declarations live in
 * ObjectFactory under OrgInfo scope, so setting one means wrapping the text first, for example
 * with new ObjectFactory().createOrgInfoINN(x). The registration id, full name and address are
 * required in the mapping, but the setters accept null. The empty propOrder lets the children come
 * in any order.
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
 * Organization, version 1 of the reference: shipper, consignee, producer or importer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfo", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {

})
public class OrgInfo implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String identity;
    @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected String clientRegId;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String shortName;
    // INN, UNP and RNN are nillable: a JAXBElement tells an absent element from a nil one.
    @XmlElementRef(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ClientRef", type = JAXBElement.class, required = false)
    protected JAXBElement<String> inn;
    // KPP is a plain String, not a JAXBElement, so unlike INN it reads as null both when the
    // element is absent and when it is nil.
    @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String kpp;
    @XmlElementRef(name = "UNP", namespace = "http://fsrar.ru/WEGAIS/ClientRef", type = JAXBElement.class, required = false)
    protected JAXBElement<String> unp;
    @XmlElementRef(name = "RNN", namespace = "http://fsrar.ru/WEGAIS/ClientRef", type = JAXBElement.class, required = false)
    protected JAXBElement<String> rnn;
    // Always the version 1 address type; an OrgAddressTypeV2 can't be assigned here.
    @XmlElement(name = "address", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected OrgAddressTypeV1 address;
    // Source position set by the binding while reading; it is not written out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public String getClientRegId() {
        return clientRegId;
    }

    public void setClientRegId(String value) {
        this.clientRegId = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }

    // Returns the wrapper, not the text. Null means there was no INN element, a wrapper whose
    // isNil() is true means an explicit nil, and the number itself comes from getValue().
    public JAXBElement<String> getINN() {
        return inn;
    }

    public void setINN(JAXBElement<String> value) {
        this.inn = value;
    }

    public String getKPP() {
        return kpp;
    }

    public void setKPP(String value) {
        this.kpp = value;
    }

    public JAXBElement<String> getUNP() {
        return unp;
    }

    public void setUNP(JAXBElement<String> value) {
        this.unp = value;
    }

    public JAXBElement<String> getRNN() {
        return rnn;
    }

    public void setRNN(JAXBElement<String> value) {
        this.rnn = value;
    }

    public OrgAddressTypeV1 getAddress() {
        return address;
    }

    public void setAddress(OrgAddressTypeV1 value) {
        this.address = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
