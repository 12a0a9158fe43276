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
 * <p>Java class for QueryGenerationOpenKeyType complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="QueryGenerationOpenKeyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ClientId" type="{http://fsrar.ru/WEGAIS/QueryGenerationOpenKey}ClientRegIdType"/>
 *         &lt;element name="CertificateRequest" type="{http://fsrar.ru/WEGAIS/QueryGenerationOpenKey}CertificateRequestType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryGenerationOpenKeyType", namespace = "http://fsrar.ru/WEGAIS/QueryGenerationOpenKey", propOrder = {
    "clientId",
    "certificateRequest"
})
public class QueryGenerationOpenKeyType implements Locatable
{

    // propOrder writes ClientId before CertificateRequest, as the schema sequence requires.
    @XmlElement(name = "ClientId", namespace = "http://fsrar.ru/WEGAIS/QueryGenerationOpenKey", required = true)
    protected String clientId;
    // JAXB maps byte[] to base64 text in the XML by default; callers pass raw bytes, not encoded
    // text.
    @XmlElement(name = "CertificateRequest", namespace = "http://fsrar.ru/WEGAIS/QueryGenerationOpenKey", required = true)
    protected byte[] certificateRequest;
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
     * Gets the value of the certificateRequest property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getCertificateRequest() {
        // Returns the stored array itself, so changes to it change this object.
        return certificateRequest;
    }

    /**
     * Sets the value of the certificateRequest property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setCertificateRequest(byte[] value) {
        this.certificateRequest = value;
    }

    // Null unless the object was unmarshalled.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
