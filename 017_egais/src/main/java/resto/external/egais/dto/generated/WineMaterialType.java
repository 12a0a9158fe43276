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
 * <p>Java class for WineMaterialType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WineMaterialType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class WineMaterialType implements Locatable {

    // Empty propOrder means the child elements form an unordered group, so JAXB emits them in no
    // fixed order and accepts them in any order when reading.
    @XmlElement(name = "Raw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected ProductInfoAsiiuV2 raw;
    // Required, so the element is always written even if the field is null; the binding does not
    // check for nulls itself.
    @XmlElement(name = "VolumeAnhydrousRest", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeAnhydrousRest;
    @XmlElement(name = "VolumeProducedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeProducedRaw;
    @XmlElement(name = "VolumeOutRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeOutRaw;
    @XmlElement(name = "VolumeReceivedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeReceivedRawType volumeReceivedRaw;
    @XmlElement(name = "VolumeUsedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeUsedRawType volumeUsedRaw;
    // The only optional element in this type: with no required flag, a null value is left out of
    // the output instead of being written as an empty element.
    @XmlElement(name = "VolumeEstimatedRest", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected BigDecimal volumeEstimatedRest;
    @XmlElement(name = "TotalRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal totalRaw;
    // Filled in by the JAXB runtime with the position in the source XML while unmarshalling; it is
    // transient, so it is never written back out.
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
        // Returns the field as it is, with no copy, so changes made by the caller show up in this
        // object.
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
     * Gets the value of the volumeAnhydrousRest property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeAnhydrousRest() {
        return volumeAnhydrousRest;
    }

    /**
     * Sets the value of the volumeAnhydrousRest property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeAnhydrousRest(BigDecimal value) {
        this.volumeAnhydrousRest = value;
    }

    /**
     * Gets the value of the volumeProducedRaw property.
     *
     * @return
     *     possible object is
     *     {@link VolumeSpiritType }
     *
     */
    public VolumeSpiritType getVolumeProducedRaw() {
        return volumeProducedRaw;
    }

    /**
     * Sets the value of the volumeProducedRaw property.
     *
     * @param value
     *     allowed object is
     *     {@link VolumeSpiritType }
     *
     */
    public void setVolumeProducedRaw(VolumeSpiritType value) {
        this.volumeProducedRaw = value;
    }

    /**
     * Gets the value of the volumeOutRaw property.
     *
     * @return
     *     possible object is
     *     {@link VolumeSpiritType }
     *
     */
    public VolumeSpiritType getVolumeOutRaw() {
        return volumeOutRaw;
    }

    /**
     * Sets the value of the volumeOutRaw property.
     *
     * @param value
     *     allowed object is
     *     {@link VolumeSpiritType }
     *
     */
    public void setVolumeOutRaw(VolumeSpiritType value) {
        this.volumeOutRaw = value;
    }

    /**
     * Gets the value of the volumeReceivedRaw property.
     *
     * @return
     *     possible object is
     *     {@link VolumeReceivedRawType }
     *
     */
    public VolumeReceivedRawType getVolumeReceivedRaw() {
        return volumeReceivedRaw;
    }

    /**
     * Sets the value of the volumeReceivedRaw property.
     *
     * @param value
     *     allowed object is
     *     {@link VolumeReceivedRawType }
     *
     */
    public void setVolumeReceivedRaw(VolumeReceivedRawType value) {
        this.volumeReceivedRaw = value;
    }

    /**
     * Gets the value of the volumeUsedRaw property.
     *
     * @return
     *     possible object is
     *     {@link VolumeUsedRawType }
     *
     */
    public VolumeUsedRawType getVolumeUsedRaw() {
        return volumeUsedRaw;
    }

    /**
     * Sets the value of the volumeUsedRaw property.
     *
     * @param value
     *     allowed object is
     *     {@link VolumeUsedRawType }
     *
     */
    public void setVolumeUsedRaw(VolumeUsedRawType value) {
        this.volumeUsedRaw = value;
    }

    /**
     * Gets the value of the volumeEstimatedRest property.
     *
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *
     */
    public BigDecimal getVolumeEstimatedRest() {
        return volumeEstimatedRest;
    }

    /**
     * Sets the value of the volumeEstimatedRest property.
     *
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *
     */
    public void setVolumeEstimatedRest(BigDecimal value) {
        this.volumeEstimatedRest = value;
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
        return locator;
    }

    /**
     * Sets the value of the locator property.
     *
     */
    public void setSourceLocation(Locator newLocator) {
        // Meant for the JAXB runtime; setting it by hand only changes what sourceLocation reports.
        locator = newLocator;
    }

}
