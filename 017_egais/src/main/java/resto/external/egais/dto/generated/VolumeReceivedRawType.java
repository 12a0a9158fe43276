/*
 * Groups three required VolumeSpiritType children of the ClaimIssueFSM document: aging raw, bought
 * raw and conversion raw. JAXB builds one nested VolumeSpiritType object per element and stores it
 * in the matching field. Each child keeps its own decimal values and locator. The accessors return
 * the live nested objects, so changing a returned child changes this instance as well.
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
 * Empty propOrder: the three children are not bound to a fixed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeReceivedRawType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class VolumeReceivedRawType
        implements Locatable {

    @XmlElement(name = "VolumeFromAgingRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeFromAgingRaw;
    @XmlElement(name = "VolumeBuyRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeBuyRaw;
    @XmlElement(name = "VolumeConversionRaw", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeSpiritType volumeConversionRaw;
    // Records where this element began in the parsed input. It is null for objects created in code
    // and never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public VolumeSpiritType getVolumeFromAgingRaw() {
        return volumeFromAgingRaw;
    }

    public void setVolumeFromAgingRaw(VolumeSpiritType value) {
        this.volumeFromAgingRaw = value;
    }

    public VolumeSpiritType getVolumeBuyRaw() {
        return volumeBuyRaw;
    }

    public void setVolumeBuyRaw(VolumeSpiritType value) {
        this.volumeBuyRaw = value;
    }

    public VolumeSpiritType getVolumeConversionRaw() {
        return volumeConversionRaw;
    }

    public void setVolumeConversionRaw(VolumeSpiritType value) {
        this.volumeConversionRaw = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
