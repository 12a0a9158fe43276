package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for OrganizationsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OrganizationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Organization" type="{http://fsrar.ru/WEGAIS/ClientRef_v2}OrgInfo" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganizationsType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "organization"
})
public class OrganizationsTypeV2
    implements Locatable
{

    // Same shape as the ClientRef type, but items are OrgInfoV2 in the ClientRef_v2 namespace;
    // mixing in the other version's items is prevented only by the generic type.
    @XmlElement(name = "Organization", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected List<OrgInfoV2> organization;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the organization property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the organization property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOrganization().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OrgInfoV2 }
     * 
     * 
     */
    public List<OrgInfoV2> getOrganization() {
        // Lazy creation means an unmarshalled document with no Organization elements still yields
        // an empty list here, never null.
        if (organization == null) {
            organization = new ArrayList<OrgInfoV2>();
        }
        // The live list is returned, so changes to it are what gets marshalled.
        return this.organization;
    }

    // Null unless the object came from unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
