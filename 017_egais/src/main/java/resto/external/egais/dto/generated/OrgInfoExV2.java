/*
 * Binds an extended organisation record for JAXB: a plain Identity string, a required OrgInfoV2
 * body, an optional Addresslist wrapper and three optional elements (State, VersionWB, isLicense)
 * held as JAXBElement values. JAXB reads and writes the fields directly, so the getters and
 * setters serve application code only. The nested Addresslist holds the one repeating element, and
 * both classes record their parse position in a SAX Locator.
 */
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
 * The empty propOrder lets the child elements appear in any order when unmarshalled, with no fixed
 * sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoEx_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class OrgInfoExV2 implements Locatable {
    
    // The JAXB reference implementation fills this with the parse position while unmarshalling,
    // and @XmlTransient keeps it out of the XML. It stays null for objects built in code unless
    // setSourceLocation is called.
    @XmlLocation
    @XmlTransient
    protected Locator locator;
    
	@XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String identity;
	
	// Being marked required does not stop the setter from taking null.
	@XmlElement(name = "OrgInfoV2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
	protected OrgInfoReplyV2 orgInfoV2;

	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
	protected Addresslist addresslist;
	
	// A null field means the element is absent. A non-null JAXBElement carries either a value or
	// an explicit nil, which a plain String field could not tell apart. The same holds for
	// VersionWB and isLicense below.
	@XmlElementRef(name = "State", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", type = JAXBElement.class, required = false)
    protected JAXBElement<String> state;
	
	@XmlElementRef(name = "VersionWB", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", type = JAXBElement.class, required = false)
    protected JAXBElement<String> versionWB;

	@XmlElementRef(name = "isLicense", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", type = JAXBElement.class, required = false)
    protected JAXBElement<Boolean> isLicense;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public OrgInfoReplyV2 getOrgInfoV2() {
        return orgInfoV2;
    }

    public void setOrgInfoV2(OrgInfoReplyV2 value) {
        this.orgInfoV2 = value;
    }


    public Addresslist getAddresslist() {
        return addresslist;
    }

    public void setAddresslist(Addresslist value) {
        this.addresslist = value;
    }
    
    public JAXBElement<String> getState() {
		return state;
	}

	public void setState(JAXBElement<String> state) {
		this.state = state;
	}

	public JAXBElement<String> getVersionWB() {
		return versionWB;
	}

	public void setVersionWB(JAXBElement<String> versionWB) {
		this.versionWB = versionWB;
	}

	public JAXBElement<Boolean> getIsLicense() {
		return isLicense;
	}
	
	public void setIsLicense(JAXBElement<Boolean> isLicense) {
		this.isLicense = isLicense;
	}

    // An anonymous type (empty name) that wraps the repeated address elements in one container
    // element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "address" })
    public static class Addresslist implements Locatable {
        
        @XmlLocation
    	@XmlTransient
        protected Locator locator;
        
        @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
        protected List<OrgAddressTypeV2> address;

        // Returns the live list rather than a copy, so callers add addresses to it directly, and
        // there is no setter. The list is created on the first call, so this never returns null,
        // even when the XML had no address elements.
        public List<OrgAddressTypeV2> getAddress() {
            if (this.address == null) {
                this.address = new ArrayList<OrgAddressTypeV2>();
            }
            return this.address;
        }
        
        @Override
        public Locator sourceLocation() {
            return this.locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }
    }
    
    @Override
    public Locator sourceLocation() {
        return this.locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }
}
