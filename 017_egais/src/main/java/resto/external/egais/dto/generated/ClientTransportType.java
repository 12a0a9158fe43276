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
 * JAXB binds this class by its fields, not its getters, and writes Car before Railway in the order
 * given by propOrder; renaming a field without updating propOrder breaks the binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientTransportType", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", propOrder = {
    "car",
    "railway"
})
public class ClientTransportType
    implements Locatable
{

    // Optional element; null means no Car element is written, and an absent element reads back as
    // null.
    @XmlElement(name = "Car", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4")
    protected OrgInfoRusV2 car;
    @XmlElement(name = "Railway", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4")
    protected RailwayType railway;
    // Holds the SAX position the object was parsed from; it is transient, so it is never written
    // back to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the car property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoRusV2 }
     *     
     */
    public OrgInfoRusV2 getCar() {
        return car;
    }

    /**
     * Sets the value of the car property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoRusV2 }
     *     
     */
    public void setCar(OrgInfoRusV2 value) {
        this.car = value;
    }

    /**
     * Gets the value of the railway property.
     * 
     * @return
     *     possible object is
     *     {@link RailwayType }
     *     
     */
    public RailwayType getRailway() {
        return railway;
    }

    /**
     * Sets the value of the railway property.
     * 
     * @param value
     *     allowed object is
     *     {@link RailwayType }
     *     
     */
    public void setRailway(RailwayType value) {
        this.railway = value;
    }

    // Returns null for objects built in code rather than unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
