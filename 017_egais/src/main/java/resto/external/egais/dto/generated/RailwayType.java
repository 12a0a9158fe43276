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
 * Данные по ЖД транспорту
 * 
 * <p>Java class for RailwayType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RailwayType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;all&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/CarrierNotice_v4}RailwayModel"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/CarrierNotice_v4}RailwayVid"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/CarrierNotice_v4}RailwayNumber"/&gt;
 *       &lt;/all&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RailwayType", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", propOrder = {

})
public class RailwayType
    implements Locatable
{

    // The schema puts these three elements in an xs:all group, so the empty propOrder lets them
    // appear in any order; required = true makes each one mandatory on both read and write.
    @XmlElement(name = "RailwayModel", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected String railwayModel;
    @XmlElement(name = "RailwayVid", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected String railwayVid;
    @XmlElement(name = "RailwayNumber", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected String railwayNumber;
    // When the unmarshaller fills this locator, it holds the position in the source document where
    // this element started. @XmlTransient keeps it out of the XML output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the railwayModel property.
     * 
     */
    public String getRailwayModel() {
        return railwayModel;
    }

    /**
     * Sets the value of the railwayModel property.
     * 
     */
    public void setRailwayModel(String value) {
        this.railwayModel = value;
    }

    /**
     * Gets the value of the railwayVid property.
     * 
     */
    public String getRailwayVid() {
        return railwayVid;
    }

    /**
     * Sets the value of the railwayVid property.
     * 
     */
    public void setRailwayVid(String value) {
        this.railwayVid = value;
    }

    /**
     * Gets the value of the railwayNumber property.
     * 
     */
    public String getRailwayNumber() {
        return railwayNumber;
    }

    /**
     * Sets the value of the railwayNumber property.
     * 
     */
    public void setRailwayNumber(String value) {
        this.railwayNumber = value;
    }

    // Returns null for objects built in code rather than unmarshalled, and also when the
    // unmarshaller did not record locations.
    public Locator sourceLocation() {
        return locator;
    }

    // Overwrites any position recorded during unmarshalling. Pass null to drop it.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
