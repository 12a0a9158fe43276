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
 * <p>Java class for WinemakingAPType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WinemakingAPType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class WinemakingAPType implements Locatable {

    // Empty propOrder means the child elements form an unordered group, so their order in the
    // document is not fixed.
    @XmlElement(name = "Raw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected ProductInfoAsiiuV2 raw;
    // All five volume and total elements are required, so each is written even when null; the
    // caller must set all of them before marshalling.
    @XmlElement(name = "VolumeGrape", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeGrape;
    @XmlElement(name = "VolumeGrapeGeographical", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeGrapeGeographical;
    @XmlElement(name = "VolumeGrapeRegion", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeGrapeRegion;
    @XmlElement(name = "VolumeGrapeGrowing", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeGrapeGrowing;
    @XmlElement(name = "TotalRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal totalRaw;
    // Holds where this element was found in the source XML; it is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the raw property.
     *
     * @return
     *     possible object is
     *     {@link ProductInfoAsiiuV2 }
     *
     */
    public ProductInfoAsiiuV2 getRaw() {
        return raw;
    }

    /**
     * Sets the value of the raw property.
     *
     * @param value
     *     allowed object is
     *     {@link ProductInfoAsiiuV2 }
     *
     */
    public void setRaw(ProductInfoAsiiuV2 value) {
        this.raw = value;
    }

    /**
     * Gets the value of the volumeGrape property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeGrape() {
        return volumeGrape;
    }

    /**
     * Sets the value of the volumeGrape property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeGrape(BigDecimal value) {
        this.volumeGrape = value;
    }

    /**
     * Gets the value of the volumeGrapeGeographical property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeGrapeGeographical() {
        return volumeGrapeGeographical;
    }

    /**
     * Sets the value of the volumeGrapeGeographical property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeGrapeGeographical(BigDecimal value) {
        this.volumeGrapeGeographical = value;
    }

    /**
     * Gets the value of the volumeGrapeRegion property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeGrapeRegion() {
        return volumeGrapeRegion;
    }

    /**
     * Sets the value of the volumeGrapeRegion property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeGrapeRegion(BigDecimal value) {
        this.volumeGrapeRegion = value;
    }

    /**
     * Gets the value of the volumeGrapeGrowing property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeGrapeGrowing() {
        return volumeGrapeGrowing;
    }

    /**
     * Sets the value of the volumeGrapeGrowing property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeGrapeGrowing(BigDecimal value) {
        this.volumeGrapeGrowing = value;
    }

    /**
     * Gets the value of the totalRaw property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getTotalRaw() {
        return totalRaw;
    }

    /**
     * Sets the value of the totalRaw property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setTotalRaw(BigDecimal value) {
        this.totalRaw = value;
    }

    /**
     * Gets the value of the locator property.
     *
     */
    public Locator sourceLocation() {
        // Null unless this object was produced by unmarshalling with location tracking.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     *
     */
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
