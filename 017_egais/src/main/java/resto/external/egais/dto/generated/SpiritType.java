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
 * <p>Java class SpiritType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpiritType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class SpiritType
    implements Locatable
{

    // Empty propOrder leaves the element order open; every field is bound directly, so setters are
    // not used by JAXB.
    @XmlElement(name = "Raw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected ProductInfoAsiiuV2 raw;
    // Required numeric elements like this are null, not zero, when missing, so arithmetic on them
    // must check for null first.
    @XmlElement(name = "VolumeAnhydrousRest", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeAnhydrousRest;
    // Produced and out volumes share VolumeSpiritType, so a change to that type affects both.
    @XmlElement(name = "VolumeProducedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeProducedRaw;
    @XmlElement(name = "VolumeOutRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeOutRaw;
    @XmlElement(name = "VolumeReceivedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeReceivedRawType volumeReceivedRaw;
    @XmlElement(name = "VolumeUsedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeUsedRawType volumeUsedRaw;
    // The only optional child; null when no ClaimRaw is present.
    @XmlElement(name = "ClaimRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected ClaimRawType claimRaw;
    // Stored as given; nothing here checks it against the other volume fields.
    @XmlElement(name = "TotalRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal totalRaw;
    // Parse position recorded by the runtime; transient, so it is absent from output.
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
     * Gets the value of the claimRaw property.
     * 
     * @return
     *     possible object is
     *     {@link ClaimRawType }
     *     
     */
    public ClaimRawType getClaimRaw() {
        return claimRaw;
    }

    /**
     * Sets the value of the claimRaw property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClaimRawType }
     *     
     */
    public void setClaimRaw(ClaimRawType value) {
        this.claimRaw = value;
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

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
