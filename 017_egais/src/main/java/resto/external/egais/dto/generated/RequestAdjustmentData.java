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
 * The root data type of the request. Its fields are bound directly, and the empty propOrder
 * (xs:all) lets the children appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestAdjustmentData", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentData
        implements Locatable
{

    // ClientId, RequestNumber, RequestDate and ProveDocs are all marked required. JAXB does not
    // reject input that lacks them unless a schema is set.
    @XmlElement(name = "ClientId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String clientId;
    @XmlElement(name = "RequestNumber", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String requestNumber;
    // Written as xs:date text through Adapter2.
    @XmlElement(name = "RequestDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected java.util.Date requestDate;
    // A byte[] with no adapter is bound by JAXB as xs:base64Binary. The raw bytes are encoded on
    // marshal and decoded on unmarshal.
    @XmlElement(name = "ProveDocs", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected byte[] proveDocs;
    // The only optional child. Null means there is no Content element.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentPositionType content;
    // Set by the JAXB runtime during parsing. It is transient.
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
    public java.util.Date getRequestDate() {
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
    public void setRequestDate(java.util.Date value) {
        this.requestDate = value;
    }

    /**
     * Gets the value of the proveDocs property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getProveDocs() {
        // Returns the array itself, not a copy. Changes made through the result also change this
        // object.
        return proveDocs;
    }

    /**
     * Sets the value of the proveDocs property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setProveDocs(byte[] value) {
        // Stores the caller's array without copying it. Later changes to that array show up in the
        // marshalled output.
        this.proveDocs = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentPositionType }
     *     
     */
    public RequestAdjustmentPositionType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentPositionType }
     *     
     */
    public void setContent(RequestAdjustmentPositionType value) {
        this.content = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null unless this object came from unmarshalling.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param newLocator
     *     allowed object is
     *     {@link Locator }
     *     
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
