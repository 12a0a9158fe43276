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
 * <p>Java class for RequestAddFProducer complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RequestAddFProducer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ClientId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="RequestNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="RequestDate" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="Content" type="{http://fsrar.ru/WEGAIS/OrgInfoForeignAddType}OrgInfoForeignAddType"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestAddFProducer", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", propOrder = {

})
public class RequestAddFProducer implements Locatable
{

    // All four elements are required and, being inside an all group, may appear in any order, so
    // propOrder is left empty.
    @XmlElement(name = "ClientId", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true)
    protected String clientId;
    @XmlElement(name = "RequestNumber", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true)
    protected String requestNumber;
    // A date without time, converted by its adapter to and from a Date.
    @XmlElement(name = "RequestDate", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date requestDate;
    // The content type comes from another namespace but is written under this request's namespace.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", required = true)
    protected OrgInfoForeignAddType content;
    // The parse position, set by the runtime and never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clientId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the value of the clientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientId(String value) {
        this.clientId = value;
    }

    /**
     * Gets the value of the requestNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestNumber() {
        return requestNumber;
    }

    /**
     * Sets the value of the requestNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestNumber(String value) {
        this.requestNumber = value;
    }

    /**
     * Gets the value of the requestDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getRequestDate() {
        return requestDate;
    }

    /**
     * Sets the value of the requestDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setRequestDate(Date value) {
        this.requestDate = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoForeignAddType }
     *     
     */
    public OrgInfoForeignAddType getContent() {
        // Null when Content was absent and the input was not validated.
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoForeignAddType }
     *     
     */
    public void setContent(OrgInfoForeignAddType value) {
        this.content = value;
    }

    // Null unless this object was unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
