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
 * propOrder fixes the element order as VersionDate then Client; marshalled output follows that
 * sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyClientVersion", namespace = "http://fsrar.ru/WEGAIS/ReplyClientVersion", propOrder = {
        "versionDate",
        "client"
})
public class ReplyClientVersion
        implements Locatable {

    // Passed through Adapter1 as an xs:dateTime string; the adapter sets the format and time-zone
    // handling.
    @XmlElement(name = "VersionDate", namespace = "http://fsrar.ru/WEGAIS/ReplyClientVersion", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Date versionDate;
    // Optional, so the field is null when the Client element is missing; callers must check for
    // that.
    @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/ReplyClientVersion")
    protected OrgInfoV2 client;
    // Set by the JAXB unmarshaller to this element's source position; it is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the versionDate property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getVersionDate() {
        return versionDate;
    }

    /**
     * Sets the value of the versionDate property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setVersionDate(Date value) {
        this.versionDate = value;
    }

    /**
     * Gets the value of the client property.
     *
     * @return possible object is
     * {@link OrgInfoV2 }
     */
    public OrgInfoV2 getClient() {
        return client;
    }

    /**
     * Sets the value of the client property.
     *
     * @param value allowed object is
     *              {@link OrgInfoV2 }
     */
    public void setClient(OrgInfoV2 value) {
        this.client = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
