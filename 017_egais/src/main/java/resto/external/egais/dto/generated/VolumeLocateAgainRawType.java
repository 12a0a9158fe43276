/*
 * Binds a VolumeLocateAgainRawType element of the ClaimIssueFSM document to Java through JAXB
 * field access. It carries a raw-material type string and five BigDecimal volumes. JAXB fills each
 * field straight from its element when reading and writes each non-null field back when
 * marshalling. The class computes nothing and does not check any balance among the old rest,
 * transferred, returned and rest volumes. Each value is stored exactly as parsed or set.
 */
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
 * With an empty propOrder the elements are bound by name, not by position.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeLocateAgainRawType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class VolumeLocateAgainRawType
        implements Locatable {

    // TypeRawMaterial is the one optional element, so it may be null after unmarshalling.
    @XmlElement(name = "TypeRawMaterial", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected String typeRawMaterial;
    // The volumes are BigDecimal so decimal amounts are kept without binary rounding. For example,
    // "0.1" stays exactly 0.1, which a double could not hold.
    @XmlElement(name = "VolumeSpirit", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeSpirit;
    @XmlElement(name = "VolumeRestOld", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeRestOld;
    @XmlElement(name = "VolumeTransferred", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeTransferred;
    @XmlElement(name = "VolumeReturned", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeReturned;
    @XmlElement(name = "VolumeRest", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeRest;
    // Populated by the JAXB runtime with the element's source position while parsing. It is never
    // marshalled, because of XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getTypeRawMaterial() {
        return typeRawMaterial;
    }

    public void setTypeRawMaterial(String value) {
        this.typeRawMaterial = value;
    }

    public BigDecimal getVolumeSpirit() {
        return volumeSpirit;
    }

    public void setVolumeSpirit(BigDecimal value) {
        this.volumeSpirit = value;
    }

    public BigDecimal getVolumeRestOld() {
        return volumeRestOld;
    }

    public void setVolumeRestOld(BigDecimal value) {
        this.volumeRestOld = value;
    }

    public BigDecimal getVolumeTransferred() {
        return volumeTransferred;
    }

    public void setVolumeTransferred(BigDecimal value) {
        this.volumeTransferred = value;
    }

    public BigDecimal getVolumeReturned() {
        return volumeReturned;
    }

    public void setVolumeReturned(BigDecimal value) {
        this.volumeReturned = value;
    }

    public BigDecimal getVolumeRest() {
        return volumeRest;
    }

    public void setVolumeRest(BigDecimal value) {
        this.volumeRest = value;
    }

    // Null unless the object came from unmarshalling or setSourceLocation was called.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
