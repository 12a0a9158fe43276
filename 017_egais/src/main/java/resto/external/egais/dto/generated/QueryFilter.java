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
 * <p>Java class for QueryFilter complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="QueryFilter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="bc" type="{http://fsrar.ru/WEGAIS/QueryFilter}IdStringType50" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryFilter", namespace = "http://fsrar.ru/WEGAIS/QueryFilter", propOrder = {
    "bc"
})
public class QueryFilter implements Locatable
{

    // No name is given, so the element name defaults to the field name bc.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/QueryFilter", required = true)
    protected List<String> bc;
    // Filled only by the JAXB runtime; excluded from XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the bc property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bc property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBc().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getBc() {
        // The list is created on first access and returned live, so adding to it changes what is
        // marshalled.
        if (bc == null) {
            bc = new ArrayList<String>();
        }
        return this.bc;
    }

    // Null unless the object was unmarshalled.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
