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
 * Unlike the forms above, propOrder fixes the sequence: ClientId must come before Certificate when
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyGenerationOpenKeyType", namespace = "http://fsrar.ru/WEGAIS/ReplyGenerationOpenKey", propOrder = {
    "clientId",
    "certificate"
})
public class ReplyGenerationOpenKeyType implements Locatable {

    @XmlElement(name = "ClientId", namespace = "http://fsrar.ru/WEGAIS/ReplyGenerationOpenKey", required = true)
    protected String clientId;
    // A byte[] maps to xs:base64Binary by default, so the bytes are base64-decoded when read and
    // encoded when written.
    @XmlElement(name = "Certificate", namespace = "http://fsrar.ru/WEGAIS/ReplyGenerationOpenKey", required = true)
    protected byte[] certificate;
    // Holds the source position when parsed. It is transient and so is not part of the output.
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
     * Gets the value of the certificate property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getCertificate() {
        // Returns the stored array itself, so changing its contents changes this object.
        return certificate;
    }

    /**
     * Sets the value of the certificate property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setCertificate(byte[] value) {
        // Keeps a reference to the caller's array, so later changes to that array show up here.
        this.certificate = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
