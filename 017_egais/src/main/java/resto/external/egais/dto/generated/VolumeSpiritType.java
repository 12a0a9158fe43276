/*
 * Holds a pair of required decimal volumes, Volume20C and VolumeAnhydrous, in the ClaimIssueFSM
 * namespace. VolumeReceivedRawType and VolumeUsedRawType reuse it for each of their children. JAXB
 * fills and reads the fields directly.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeSpiritType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class VolumeSpiritType
        implements Locatable {

    // Parsed as BigDecimal, so "12.345" is kept exactly with scale 3. Neither value is derived
    // from the other.
    @XmlElement(name = "Volume20C", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volume20C;
    @XmlElement(name = "VolumeAnhydrous", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeAnhydrous;
    // Position of the element in the source document, set by the JAXB runtime while unmarshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public BigDecimal getVolume20C() {
        return volume20C;
    }

    public void setVolume20C(BigDecimal value) {
        this.volume20C = value;
    }

    public BigDecimal getVolumeAnhydrous() {
        return volumeAnhydrous;
    }

    public void setVolumeAnhydrous(BigDecimal value) {
        this.volumeAnhydrous = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
