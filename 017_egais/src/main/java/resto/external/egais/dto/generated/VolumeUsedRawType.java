/*
 * Groups two required VolumeSpiritType children of the ClaimIssueFSM document, one for raw sent to
 * aging and one for raw sent to production. JAXB creates a nested VolumeSpiritType for each
 * element and stores it in the matching field. The getters hand back those same objects rather
 * than copies.
 */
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
 * No propOrder entries, so the two children may appear in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeUsedRawType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class VolumeUsedRawType
        implements Locatable {

    @XmlElement(name = "VolumeToAgingRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeToAgingRaw;
    @XmlElement(name = "VolumeToProducedRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeToProducedRaw;
    // Set from the SAX Locator during unmarshalling and excluded from the XML by XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public VolumeSpiritType getVolumeToAgingRaw() {
        return volumeToAgingRaw;
    }

    public void setVolumeToAgingRaw(VolumeSpiritType value) {
        this.volumeToAgingRaw = value;
    }

    public VolumeSpiritType getVolumeToProducedRaw() {
        return volumeToProducedRaw;
    }

    public void setVolumeToProducedRaw(VolumeSpiritType value) {
        this.volumeToProducedRaw = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
