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
 * Has the same shape as RequestAdjustmentActWOPosType but binds AWOSRegId instead. Because of the
 * empty propOrder (xs:all), the children may come in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWOSPosType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentActWOSPosType
        implements Locatable
{

    // Marked required, as is Identity. These flags only matter when a schema is set; otherwise the
    // field is left null when the element is absent.
    @XmlElement(name = "AWOSRegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String awosRegId;
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String identity;
    // Optional element. Null means SumSale was absent. The scale is taken from the lexical form in
    // the XML.
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected BigDecimal sumSale;
    // Populated by the JAXB runtime with the element's source position. It is excluded from
    // marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the awosRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAWOSRegId() {
        return awosRegId;
    }

    /**
     * Sets the value of the awosRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAWOSRegId(String value) {
        this.awosRegId = value;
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
        // Null for instances built in code.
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
