package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for PositionIdentifyingDocumentsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PositionIdentifyingDocumentsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DocumentVid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DocumentNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ElectronicView" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionIdentifyingDocumentsType", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", propOrder = {

})
public class PositionIdentifyingDocumentsType
    implements Locatable
{

    // All elements are in an all group, so propOrder is empty and input order does not matter.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    protected String identity;
    // Mapped to the DocumentVidType enum while the schema type is string; unmatched text leaves
    // the field null after parsing.
    @XmlElement(name = "DocumentVid", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    @XmlSchemaType(name = "string")
    protected DocumentVidType documentVid;
    @XmlElement(name = "DocumentNumber", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover", required = true)
    protected String documentNumber;
    // base64Binary in XML, raw bytes in Java; JAXB encodes and decodes it. Optional, so null omits
    // the element.
    @XmlElement(name = "ElectronicView", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover")
    protected byte[] electronicView;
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
     * Gets the value of the documentVid property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentVidType }
     *     
     */
    public DocumentVidType getDocumentVid() {
        return documentVid;
    }

    /**
     * Sets the value of the documentVid property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentVidType }
     *     
     */
    public void setDocumentVid(DocumentVidType value) {
        this.documentVid = value;
    }

    /**
     * Gets the value of the documentNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentNumber() {
        return documentNumber;
    }

    /**
     * Sets the value of the documentNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentNumber(String value) {
        this.documentNumber = value;
    }

    /**
     * Gets the value of the electronicView property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getElectronicView() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return electronicView;
    }

    /**
     * Sets the value of the electronicView property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setElectronicView(byte[] value) {
        // Stores the given array itself; later changes by the caller are marshalled.
        this.electronicView = value;
    }

    // Null for objects built in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
