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
 * <p>Java class for InformF2TypeItem complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformF2TypeItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="F2RegId" type="{http://www.w3.org/2001/XMLSchema}string" default="FIRSTSHIPMENT"/>
 *         &lt;element name="MarkInfo" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}MarkInfoType_v2" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformF2TypeItem", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
        "f2RegId",
        "markInfo"
})
public class InformF2TypeItem implements Locatable
{

    // The default FIRSTSHIPMENT is applied by JAXB only to an element present but empty in the
    // input; when the element is missing, the field stays null.
    @XmlElement(name = "F2RegId", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true, defaultValue = "FIRSTSHIPMENT")
    protected String f2RegId;
    // MarkInfo is optional here and uses the ProductRef_v2 mark type.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected MarkInfoTypeV2 markInfo;
    // Holds the source position from unmarshalling and is never serialized.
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

    // Null for instances created directly in code.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
