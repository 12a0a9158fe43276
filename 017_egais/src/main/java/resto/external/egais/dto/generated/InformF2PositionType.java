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
 * <p>Java class for InformF2PositionType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InformF2PositionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="InformF2RegId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="BottlingDate" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformF2PositionType", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", propOrder = {

})
public class InformF2PositionType implements Locatable
{

    // Identity and InformF2RegId are required in the schema, but a null here is only caught by
    // validation, not by the setter.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
    protected String identity;
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
    protected String informF2RegId;
    // BottlingDate is an xs:date on the wire, carried as a String and converted by Adapter2, so
    // the time of day in this Date is not written out; when the element is absent the field stays
    // null.
    @XmlElement(name = "BottlingDate", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date bottlingDate;
    // Set by JAXB when this element is read and skipped on output; use it to report where in the
    // input a bad position came from.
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
     * Gets the value of the informF2RegId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInformF2RegId()
    {
        return informF2RegId;
    }

    /**
     * Sets the value of the informF2RegId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInformF2RegId(String value)
    {
        this.informF2RegId = value;
    }

    /**
     * Gets the value of the bottlingDate property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getBottlingDate()
    {
        return bottlingDate;
    }

    /**
     * Sets the value of the bottlingDate property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setBottlingDate(Date value)
    {
        this.bottlingDate = value;
    }

    // Null unless this object came from unmarshalling.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
