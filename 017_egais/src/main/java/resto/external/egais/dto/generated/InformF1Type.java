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
 * <p>Java class for InformF1Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformF1Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RegId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkInfo" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}MarkInfoType_v2" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformF1Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
        "regId",
        "markInfo"
})
public class InformF1Type implements Locatable
{

    // RegId is marked required, so a document missing it fails schema validation; this class does
    // not check for null itself.
    @XmlElement(name = "RegId", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String regId;
    // MarkInfo is optional and stays null when the element is absent from the input.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected MarkInfoTypeV2 markInfo;
    // Filled in by JAXB during unmarshalling with the source position of this element, and never
    // written back out to XML because it is transient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the regId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRegId()
    {
        return regId;
    }

    /**
     * Sets the value of the regId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRegId(String value)
    {
        this.regId = value;
    }

    /**
     * Gets the value of the markInfo property.
     *
     * @return possible object is
     * {@link MarkInfoTypeV2 }
     */
    public MarkInfoTypeV2 getMarkInfo()
    {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     *
     * @param value allowed object is
     *              {@link MarkInfoTypeV2 }
     */
    public void setMarkInfo(MarkInfoTypeV2 value)
    {
        this.markInfo = value;
    }

    // Returns null for objects built in code rather than read from XML, since only the
    // unmarshaller sets the locator.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
