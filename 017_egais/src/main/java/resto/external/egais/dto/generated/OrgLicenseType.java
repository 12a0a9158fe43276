package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * <p>Java class for OrgLicenseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OrgLicenseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="number" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="datefrom" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="dateto" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="orgdistribute" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgLicenseType", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {
    "number",
    "datefrom",
    "dateto",
    "orgdistribute"
})
public class OrgLicenseType
    implements Locatable
{

    // Elements here are in a sequence, so propOrder fixes the output order: number, datefrom,
    // dateto, orgdistribute. Reordering the fields does not change it; editing propOrder does.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected String number;
    // Adapter2 converts between the schema date text and Date. The element is declared as String
    // for binding, so the adapter is the only place the text format is decided.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date datefrom;
    // Same adapter as datefrom, so both dates are parsed and printed with one format; no check
    // here that dateto is not before datefrom.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date dateto;
    // Optional in the schema; null means the element is omitted on output.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef")
    protected String orgdistribute;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the datefrom property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDatefrom() {
        return datefrom;
    }

    /**
     * Sets the value of the datefrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDatefrom(Date value) {
        this.datefrom = value;
    }

    /**
     * Gets the value of the dateto property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDateto() {
        return dateto;
    }

    /**
     * Sets the value of the dateto property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDateto(Date value) {
        this.dateto = value;
    }

    /**
     * Gets the value of the orgdistribute property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgdistribute() {
        return orgdistribute;
    }

    /**
     * Sets the value of the orgdistribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgdistribute(String value) {
        this.orgdistribute = value;
    }

    // Null unless the object came from unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
