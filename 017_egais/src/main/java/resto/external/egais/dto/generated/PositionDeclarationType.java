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
 * <p>Java class for PositionDeclarationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PositionDeclarationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DeclarationtVid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DeclarationNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DateValidity" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="DateExpiration" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionDeclarationType", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", propOrder = {

})
public class PositionDeclarationType
    implements Locatable
{

    // All elements are in an all group, so propOrder is empty and input order does not matter.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    protected String identity;
    // Mapped to the DeclarationVidType enum while the schema type is string; text that matches no
    // enum constant is not turned into a value, so the field can be null after parsing.
    @XmlElement(name = "DeclarationtVid", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    @XmlSchemaType(name = "string")
    protected DeclarationVidType declarationtVid;
    // The getter name keeps the extra t of the element name DeclarationtVid; renaming it changes
    // the bean property, not the XML.
    @XmlElement(name = "DeclarationNumber", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    protected String declarationNumber;
    // Optional; null omits the element. Adapter2 converts the date text, the same adapter used for
    // license dates.
    @XmlElement(name = "DateValidity", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date dateValidity;
    // Optional and independent of dateValidity; no ordering between the two dates is checked here.
    @XmlElement(name = "DateExpiration", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date dateExpiration;
    // Filled by the JAXB runtime during unmarshalling; transient, so never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the declarationtVid property.
     * 
     * @return
     *     possible object is
     *     {@link DeclarationVidType }
     *     
     */
    public DeclarationVidType getDeclarationtVid() {
        return declarationtVid;
    }

    /**
     * Sets the value of the declarationtVid property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeclarationVidType }
     *     
     */
    public void setDeclarationtVid(DeclarationVidType value) {
        this.declarationtVid = value;
    }

    /**
     * Gets the value of the declarationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeclarationNumber() {
        return declarationNumber;
    }

    /**
     * Sets the value of the declarationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeclarationNumber(String value) {
        this.declarationNumber = value;
    }

    /**
     * Gets the value of the dateValidity property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDateValidity() {
        return dateValidity;
    }

    /**
     * Sets the value of the dateValidity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDateValidity(Date value) {
        this.dateValidity = value;
    }

    /**
     * Gets the value of the dateExpiration property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDateExpiration() {
        return dateExpiration;
    }

    /**
     * Sets the value of the dateExpiration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDateExpiration(Date value) {
        this.dateExpiration = value;
    }

    // Null for objects built in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
