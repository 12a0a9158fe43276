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
 * <p>Java class for ProductiveCapacityType complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProductiveCapacityType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="LicensedActivity" type="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}IdStringType100"/>
 *         &lt;element name="PowerMainTE" type="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}FractionDigits6Type"/>
 *         &lt;element name="VolumeMaxPeriod" type="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}FractionDigits6Type"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductiveCapacityType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class ProductiveCapacityType implements Locatable
{

    // xs:all with an empty propOrder lets the three required elements appear in any order.
    @XmlElement(name = "LicensedActivity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String licensedActivity;
    // The schema type name points to a decimal limited to six fractional digits; this BigDecimal
    // does not enforce that limit itself.
    @XmlElement(name = "PowerMainTE", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal powerMainTE;
    @XmlElement(name = "VolumeMaxPeriod", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeMaxPeriod;
    // Source position set only by the JAXB runtime during unmarshalling; excluded from XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the licensedActivity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicensedActivity() {
        return licensedActivity;
    }

    /**
     * Sets the value of the licensedActivity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicensedActivity(String value) {
        this.licensedActivity = value;
    }

    /**
     * Gets the value of the powerMainTE property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPowerMainTE() {
        return powerMainTE;
    }

    /**
     * Sets the value of the powerMainTE property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPowerMainTE(BigDecimal value) {
        this.powerMainTE = value;
    }

    /**
     * Gets the value of the volumeMaxPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVolumeMaxPeriod() {
        return volumeMaxPeriod;
    }

    /**
     * Sets the value of the volumeMaxPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVolumeMaxPeriod(BigDecimal value) {
        this.volumeMaxPeriod = value;
    }

    // Null for instances created in code rather than unmarshalled.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
