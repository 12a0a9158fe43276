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
 * <p>Java class for QueryFormF1F2 complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="QueryFormF1F2">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FormRegId" type="{http://fsrar.ru/WEGAIS/QueryFormF1F2}FormRegIdType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryFormF1F2", namespace = "http://fsrar.ru/WEGAIS/QueryFormF1F2", propOrder = {
    "formRegId"
})
public class QueryFormF1F2 implements Locatable
{

    // Same shape as QueryFormAB but in the QueryFormF1F2 namespace, so the two types cannot be
    // swapped in XML.
    @XmlElement(name = "FormRegId", namespace = "http://fsrar.ru/WEGAIS/QueryFormF1F2", required = true)
    protected String formRegId;
    // Runtime source position, excluded from XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the formRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormRegId() {
        return formRegId;
    }

    /**
     * Sets the value of the formRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormRegId(String value) {
        this.formRegId = value;
    }

    // Null for objects built in code.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
