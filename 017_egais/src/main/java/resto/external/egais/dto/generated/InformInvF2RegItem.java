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
 * Информация по крепкой алкогольной продукции, прошедшей через товаро-транспортную накладную
 *
 * <p>Java class for InformInvF2RegItem complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformInvF2RegItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="F2RegId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkInfo" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}MarkInfoType_v2" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformInvF2RegItem", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", propOrder = {

})
public class InformInvF2RegItem implements Locatable
{

    // Identity and F2RegId are required by the schema; a null is only rejected by validation, not
    // here.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
    protected String identity;
    @XmlElement(name = "F2RegId", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
    protected String f2RegId;
    // Optional ProductRef_v2 mark data, bound in the ActInventoryInformF2Reg namespace; null when
    // the element is absent.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg")
    protected MarkInfoTypeV2 markInfo;
    // Set by JAXB during unmarshalling only and never serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdentity()
    {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdentity(String value)
    {
        this.identity = value;
    }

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

    // Null unless this object came from the unmarshaller.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
