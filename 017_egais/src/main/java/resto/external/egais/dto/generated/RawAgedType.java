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
 * Контрольные сведения готовой продукции на проверку в связи с выдержкой
 * 
 * <p>Java class for RawAgedType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RawAgedType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;all&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}ExposureOneYear"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}ExposureThreeYear"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}ExposureFiveYear"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ClaimIssueFSM}ExposureSevenYear"/&gt;
 *       &lt;/all&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RawAgedType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class RawAgedType
    implements Locatable
{

    // All four exposure elements sit in an xs:all group, so they may arrive in any order. Each one
    // is required, so a document that omits any of them fails schema validation.
    @XmlElement(name = "ExposureOneYear", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeLocateAgainRawType exposureOneYear;
    @XmlElement(name = "ExposureThreeYear", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeLocateAgainRawType exposureThreeYear;
    @XmlElement(name = "ExposureFiveYear", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeLocateAgainRawType exposureFiveYear;
    @XmlElement(name = "ExposureSevenYear", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected VolumeLocateAgainRawType exposureSevenYear;
    // If the unmarshaller records a source position, it lands here. @XmlTransient keeps the field
    // out of marshalled output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the exposureOneYear property.
     * 
     */
    public VolumeLocateAgainRawType getExposureOneYear() {
        return exposureOneYear;
    }

    /**
     * Sets the value of the exposureOneYear property.
     * 
     */
    public void setExposureOneYear(VolumeLocateAgainRawType value) {
        // Stores the reference as given with no copy. Any later change to the passed object also
        // shows up through this instance.
        this.exposureOneYear = value;
    }

    /**
     * Gets the value of the exposureThreeYear property.
     * 
     */
    public VolumeLocateAgainRawType getExposureThreeYear() {
        return exposureThreeYear;
    }

    /**
     * Sets the value of the exposureThreeYear property.
     * 
     */
    public void setExposureThreeYear(VolumeLocateAgainRawType value) {
        this.exposureThreeYear = value;
    }

    /**
     * Gets the value of the exposureFiveYear property.
     * 
     */
    public VolumeLocateAgainRawType getExposureFiveYear() {
        return exposureFiveYear;
    }

    /**
     * Sets the value of the exposureFiveYear property.
     * 
     */
    public void setExposureFiveYear(VolumeLocateAgainRawType value) {
        this.exposureFiveYear = value;
    }

    /**
     * Gets the value of the exposureSevenYear property.
     * 
     */
    public VolumeLocateAgainRawType getExposureSevenYear() {
        return exposureSevenYear;
    }

    /**
     * Sets the value of the exposureSevenYear property.
     * 
     */
    public void setExposureSevenYear(VolumeLocateAgainRawType value) {
        this.exposureSevenYear = value;
    }

    // This is null unless the object came from unmarshalling that recorded locations, so guard
    // against null before reporting a position.
    public Locator sourceLocation() {
        return locator;
    }

    // Replaces the recorded source position. Null clears it.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
