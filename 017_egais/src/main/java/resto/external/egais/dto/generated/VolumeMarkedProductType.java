/*
 * Binds a VolumeMarkedProductType element of the ClaimIssueFSM document to Java through JAXB field
 * access. It holds two strings and five BigDecimal quantities. JAXB writes the fields while
 * unmarshalling and reads them when marshalling. The getters and setters expose the same values
 * without conversion or validation. Nothing here derives one quantity from another, such as spirit
 * from capacity and amount, so callers must supply each value consistently themselves.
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
 * The empty propOrder declares no element order for this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeMarkedProductType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class VolumeMarkedProductType
        implements Locatable {

    // SampleFSM is optional, so it is null when absent, while the other six elements are marked
    // required.
    @XmlElement(name = "SampleFSM", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected String sampleFSM;
    // The XML name uses a lower-case "fz" while the field and accessors use "Fz". Only the name
    // attribute controls the element tag, so renaming the Java field leaves the XML unchanged.
    @XmlElement(name = "VidAP171fz", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String vidAP171Fz;
    @XmlElement(name = "VolumeSpirit", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeSpirit;
    @XmlElement(name = "VolumeMarkedAP", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeMarkedAP;
    // Decimal values keep their scale from the input. For example, "0.750" is held with scale 3
    // and compareTo treats it as equal to 0.75, whereas equals does not.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal capacity;
    @XmlElement(name = "AmountFSM", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal amountFSM;
    @XmlElement(name = "VolumeAnhydrousSpirit", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal volumeAnhydrousSpirit;
    // Source position captured by JAXB during unmarshalling. It is kept out of the XML by
    // XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getSampleFSM() {
        return sampleFSM;
    }

    public void setSampleFSM(String value) {
        this.sampleFSM = value;
    }

    public String getVidAP171Fz() {
        return vidAP171Fz;
    }

    public void setVidAP171Fz(String value) {
        this.vidAP171Fz = value;
    }

    public BigDecimal getVolumeSpirit() {
        return volumeSpirit;
    }

    public void setVolumeSpirit(BigDecimal value) {
        this.volumeSpirit = value;
    }

    public BigDecimal getVolumeMarkedAP() {
        return volumeMarkedAP;
    }

    public void setVolumeMarkedAP(BigDecimal value) {
        this.volumeMarkedAP = value;
    }

    public BigDecimal getCapacity() {
        return capacity;
    }

    public void setCapacity(BigDecimal value) {
        this.capacity = value;
    }

    public BigDecimal getAmountFSM() {
        return amountFSM;
    }

    public void setAmountFSM(BigDecimal value) {
        this.amountFSM = value;
    }

    public BigDecimal getVolumeAnhydrousSpirit() {
        return volumeAnhydrousSpirit;
    }

    public void setVolumeAnhydrousSpirit(BigDecimal value) {
        this.volumeAnhydrousSpirit = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
