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
 *         &lt;element name="Organization" type="{http://fsrar.ru/WEGAIS/ClientRef}OrgInfo" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganizationsType", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {
    "organization"
})
public class OrganizationsTypeV1
    implements Locatable
{

    // Every item is written as an Organization element in the ClientRef namespace; the schema
    // allows any number but expects at least one, which is not enforced here.
    @XmlElement(name = "Organization", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected List<OrgInfo> organization;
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
     * {@link OrgInfo }
     * 
     * 
     */
    public List<OrgInfo> getOrganization() {
        // Created lazily so callers never get null, and an object with no organizations still
        // returns an empty, modifiable list.
        if (organization == null) {
            organization = new ArrayList<OrgInfo>();
        }
        // The live list is returned, so adding to or clearing it changes what is marshalled.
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
