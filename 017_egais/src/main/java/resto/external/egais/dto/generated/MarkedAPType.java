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
 * Информация по акцизным маркам
 * 
 * <p>Java class for MarkedAPType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MarkedAPType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="RestFSM" type="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}VolumeMarkedProductType"/>
 *         &lt;element name="RequestFSM" type="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}VolumeMarkedProductType"/>
 *         &lt;element name="TotalVolumeAnhydrousSpirit" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="TotalVolumeMarkedAP" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkedAPType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class MarkedAPType
    implements Locatable
{

    // Rest and request share VolumeMarkedProductType and are bound to separate element names. With
    // the all group (empty propOrder) the element order is free on input.
    @XmlElement(name = "RestFSM", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeMarkedProductType restFSM;
    @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeMarkedProductType requestFSM;
    // BigDecimal keeps the decimal scale exactly as written in the XML, so equals() tells apart,
    // for example, 1.0 and 1.00; use compareTo() to compare values.
    @XmlElement(name = "TotalVolumeAnhydrousSpirit", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal totalVolumeAnhydrousSpirit;
    @XmlElement(name = "TotalVolumeMarkedAP", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal totalVolumeMarkedAP;
    // Runtime-filled parse position; excluded from the XML output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the restFSM property.
     * 
     * @return
     *     possible object is
     *     {@link VolumeMarkedProductType }
     *     
     */
    public VolumeMarkedProductType getRestFSM() {
        return restFSM;
    }

    /**
     * Sets the value of the restFSM property.
     * 
     * @param value
     *     allowed object is
     *     {@link VolumeMarkedProductType }
     *     
     */
    public void setRestFSM(VolumeMarkedProductType value) {
        this.restFSM = value;
    }

    /**
     * Gets the value of the requestFSM property.
     * 
     * @return
     *     possible object is
     *     {@link VolumeMarkedProductType }
     *     
     */
    public VolumeMarkedProductType getRequestFSM() {
        return requestFSM;
    }

    /**
     * Sets the value of the requestFSM property.
     * 
     * @param value
     *     allowed object is
     *     {@link VolumeMarkedProductType }
     *     
     */
    public void setRequestFSM(VolumeMarkedProductType value) {
        this.requestFSM = value;
    }

    /**
     * Gets the value of the totalVolumeAnhydrousSpirit property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalVolumeAnhydrousSpirit() {
        return totalVolumeAnhydrousSpirit;
    }

    /**
     * Sets the value of the totalVolumeAnhydrousSpirit property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalVolumeAnhydrousSpirit(BigDecimal value) {
        this.totalVolumeAnhydrousSpirit = value;
    }

    /**
     * Gets the value of the totalVolumeMarkedAP property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalVolumeMarkedAP() {
        return totalVolumeMarkedAP;
    }

    /**
     * Sets the value of the totalVolumeMarkedAP property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalVolumeMarkedAP(BigDecimal value) {
        this.totalVolumeMarkedAP = value;
    }

    // Returns null unless the object was unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
