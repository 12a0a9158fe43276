/*
 * Holds an organization address taken from a reply. Only the country has to be present; the region
 * code and description may be missing, and those fields are then null. JAXB fills the fields
 * directly, with the children in any order because propOrder is empty, and the getters hand them
 * back as they were read.
 */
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
 * Address of a Russian company or private entrepreneur as a reply gives it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgAddressTypeULFLReply", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class OrgAddressTypeULFLReply implements Locatable {

    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String country;
    // Not required here, unlike in OrgAddressTypeULFL, so code that reads it must handle null.
    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String regionCode;
    @XmlElement(name = "description", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected String description;
    // Source position set by the binding when reading; XmlTransient keeps it out of the output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String value) {
        this.regionCode = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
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
