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
 * <p>Java class for InformF2TypeItemBC complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformF2TypeItemBC">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="F2RegId" type="{http://www.w3.org/2001/XMLSchema}string" default="FIRSTSHIPMENT"/>
 *         &lt;element name="MarkInfo" type="{http://fsrar.ru/WEGAIS/CommonV3}MarkInfoTypeBC" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformF2TypeItemBC", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
        "f2RegId",
        "markInfo"
})
public class InformF2TypeItemBC implements Locatable
{

    // The default FIRSTSHIPMENT applies only when the element is present but empty; a missing
    // element leaves the field null.
    @XmlElement(name = "F2RegId", namespace = "http://fsrar.ru/WEGAIS/CommonV3", required = true, defaultValue = "FIRSTSHIPMENT")
    protected String f2RegId;
    // Unlike InformF2TypeItem, MarkInfo here is the CommonV3 MarkInfoTypeBC, so the two item
    // classes cannot share a mark object.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected MarkInfoTypeBC markInfo;
    // Filled in only by the unmarshaller, and kept out of the XML output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the f2RegId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getF2RegId()
    {
        return f2RegId;
    }

    /**
     * Sets the value of the f2RegId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setF2RegId(String value)
    {
        this.f2RegId = value;
    }

    /**
     * Gets the value of the markInfo property.
     *
     * @return possible object is
     * {@link MarkInfoTypeBC }
     */
    public MarkInfoTypeBC getMarkInfo()
    {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     *
     * @param value allowed object is
     *              {@link MarkInfoTypeBC }
     */
    public void setMarkInfo(MarkInfoTypeBC value)
    {
        this.markInfo = value;
    }

    // Null unless this object was read from XML.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
