package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Organization as a client reply of version 1 lists it: the organization with its state and addresses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoEx", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {

})
public class OrgInfoEx extends OrgInfo implements Locatable {

    // State of the organization in the reference; nillable.
    @XmlElementRef(name = "State", namespace = "http://fsrar.ru/WEGAIS/ClientRef", type = JAXBElement.class, required = false)
    protected JAXBElement<String> state;
    // Further addresses (places of business), when the reply lists them.
    @XmlElement(name = "addresslist", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected Addresslist addresslist;

    // Null means the State element was absent; a JAXBElement whose isNil() is true means it was
    // present as xsi:nil.
    public JAXBElement<String> getState() {
        return state;
    }

    // With @XmlElementRef the element name written comes from the JAXBElement, so the value must
    // carry the State name and namespace.
    public void setState(JAXBElement<String> value) {
        this.state = value;
    }

    // Null when the reply has no addresslist. OrgInfo's fields are written before the ones
    // declared here, and sourceLocation is inherited from OrgInfo.
    public Addresslist getAddresslist() {
        return addresslist;
    }

    public void setAddresslist(Addresslist value) {
        this.addresslist = value;
    }

    // List of further addresses.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Addresslist implements Locatable {

        @XmlElement(name = "address", namespace = "http://fsrar.ru/WEGAIS/ClientRef")
        protected List<OrgAddressTypeV2> address;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // The live list, created on first use; there is no setter.
        public List<OrgAddressTypeV2> getAddress() {
            if (address == null) {
                address = new ArrayList<OrgAddressTypeV2>();
            }
            return this.address;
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
}
