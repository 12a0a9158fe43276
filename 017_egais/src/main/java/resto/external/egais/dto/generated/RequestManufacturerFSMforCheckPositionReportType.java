package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for PositionReportType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="PositionReportType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="VidAP171fz" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Quantity" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionReportType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", propOrder = {

})
public class RequestManufacturerFSMforCheckPositionReportType implements Locatable {

    // Empty propOrder matches the schema's xs:all, so these four elements may appear in any order
    // when read; on writing, JAXB picks its own order.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected String identity;
    // The XML name is "VidAP171fz" with a lowercase "fz" while the field ends in "Fz"; the
    // annotation name, not the field name, is what binds.
    @XmlElement(name = "VidAP171fz", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected String vidAP171Fz;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected String markType;
    // BigInteger follows xs:integer, which has no size limit, so large quantities are read without
    // overflow.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected BigInteger quantity;
    // Filled by the JAXB unmarshaller with the element's position in the source document;
    // XmlTransient keeps it out of the XML itself.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the vidAP171Fz property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVidAP171Fz() {
        return vidAP171Fz;
    }

    /**
     * Sets the value of the vidAP171Fz property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVidAP171Fz(String value) {
        this.vidAP171Fz = value;
    }

    /**
     * Gets the value of the markType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMarkType() {
        return markType;
    }

    /**
     * Sets the value of the markType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMarkType(String value) {
        this.markType = value;
    }

    /**
     * Gets the value of the quantity property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setQuantity(BigInteger value) {
        this.quantity = value;
    }

    // Part of the Locatable contract; returns null for objects built in code rather than
    // unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
