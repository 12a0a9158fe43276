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
 * Основная информация об участнике ЕГАИС
 * 
 * <p>Java class for OrgItemType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OrgItemType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgItemType", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class OrgItemTypeV2
    implements Locatable
{

    // The element is named ID in the ClientRef_v2 namespace; renaming the field does not change
    // the XML, but changing this name or namespace does. Required means the schema expects it, yet
    // unmarshalling does not reject a document without it, so the field can still be null.
    @XmlElement(name = "ID", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", required = true)
    protected String id;
    // Filled by the JAXB runtime with the parse position of this element; it is transient, so it
    // is never written back out as XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setID(String value) {
        this.id = value;
    }

    // Returns null for objects built in code rather than unmarshalled from a document.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
