package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Fields are bound directly by JAXB. The empty propOrder maps to an xs:all group, so the children
 * may come in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWOPosType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentActWOPosType
        implements Locatable
{

    // Both this element and Identity are marked required, but JAXB does not enforce that on
    // unmarshal unless a schema is set. Check them for null before use.
    @XmlElement(name = "AWORegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String awoRegId;
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String identity;
    // Optional element. Null means SumSale was absent. The BigDecimal keeps the scale that was
    // parsed from the XML.
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected BigDecimal sumSale;
    // Set by the JAXB runtime when parsing, for error reporting. It is never serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the awoRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAWORegId() {
        return awoRegId;
    }

    /**
     * Sets the value of the awoRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAWORegId(String value) {
        this.awoRegId = value;
    }

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the sumSale property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getSumSale() {
        return sumSale;
    }

    /**
     * Sets the value of the sumSale property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setSumSale(BigDecimal value) {
        this.sumSale = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null when this object was not produced by unmarshalling.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param newLocator
     *     allowed object is
     *     {@link Locator }
     *     
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
