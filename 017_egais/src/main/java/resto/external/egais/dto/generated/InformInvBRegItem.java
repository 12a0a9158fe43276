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
 * <p>Java class for InformInvBRegItem complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformInvBRegItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="BRegId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkInfo" type="{http://fsrar.ru/WEGAIS/ProductRef_v1}MarkInfoType_v1" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformInvBRegItem", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", propOrder = {

})
public class InformInvBRegItem implements Locatable
{

    // Identity and BRegId are required by the schema; the setters accept null, so the only check
    // is validation at marshal or unmarshal time.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
    protected String identity;
    @XmlElement(name = "BRegId", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
    protected String bRegId;
    // The schema types this element as ProductRef_v1 MarkInfoType_v1, but it is bound in the
    // ActInventoryInformBReg namespace; it is optional and null when absent.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg")
    protected MarkInfoTypeV1 markInfo;
    // Records where this item sat in the parsed input and is not written back out.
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
     * Gets the value of the bRegId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBRegId()
    {
        return bRegId;
    }

    /**
     * Sets the value of the bRegId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBRegId(String value)
    {
        this.bRegId = value;
    }

    /**
     * Gets the value of the markInfo property.
     *
     * @return possible object is
     * {@link MarkInfoTypeV1 }
     */
    public MarkInfoTypeV1 getMarkInfo()
    {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     *
     * @param value allowed object is
     *              {@link MarkInfoTypeV1 }
     */
    public void setMarkInfo(MarkInfoTypeV1 value)
    {
        this.markInfo = value;
    }

    // Null for items built in code.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
