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
 * Unlike the other types here, propOrder fixes a sequence, so the elements are marshalled in
 * exactly this order. Each name must match a field name; adding, renaming or removing a field
 * without updating this list makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestAdjustmentPositionType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {
    "ttn",
    "ttnPos",
    "reportProduced",
    "reportImported",
    "actWO",
    "actWOPos",
    "actWOS",
    "actWOSPos",
    "actCO",
    "actTTN",
    "route"
})
public class RequestAdjustmentPositionType
        implements Locatable
{

    // Every child is optional and holds at most one value. Fields left null are omitted from the
    // output. Nothing in this class enforces that only one child is set.
    @XmlElement(name = "TTN", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentTTNType ttn;
    // TTNPos follows TTN in the sequence.
    @XmlElement(name = "TTNPos", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentTTNPosType ttnPos;
    @XmlElement(name = "ReportProduced", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentReportProducedType reportProduced;
    @XmlElement(name = "ReportImported", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentReportImportedType reportImported;
    // ActWO, ActWOPos, ActWOS and ActWOSPos come in this fixed order.
    @XmlElement(name = "ActWO", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActWOType actWO;
    @XmlElement(name = "ActWOPos", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActWOPosType actWOPos;
    @XmlElement(name = "ActWOS", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActWOSType actWOS;
    @XmlElement(name = "ActWOSPos", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActWOSPosType actWOSPos;
    // The ActCO type is bound in the same way. Its element appears after ActWOSPos.
    @XmlElement(name = "ActCO", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActCOType actCO;
    @XmlElement(name = "ActTTN", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentActTTNType actTTN;
    // Route is the last element in the sequence.
    @XmlElement(name = "Route", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected RequestAdjustmentRouteType route;
    // Populated by the JAXB runtime with the element's source position. It is excluded from
    // propOrder and from the output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the ttn property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentTTNType }
     *     
     */
    public RequestAdjustmentTTNType getTTN() {
        // Null when TTN was absent.
        return ttn;
    }

    /**
     * Sets the value of the ttn property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentTTNType }
     *     
     */
    public void setTTN(RequestAdjustmentTTNType value) {
        // Setting null removes TTN from the next marshalled output.
        this.ttn = value;
    }

    /**
     * Gets the value of the ttnPos property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentTTNPosType }
     *     
     */
    public RequestAdjustmentTTNPosType getTTNPos() {
        return ttnPos;
    }

    /**
     * Sets the value of the ttnPos property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentTTNPosType }
     *     
     */
    public void setTTNPos(RequestAdjustmentTTNPosType value) {
        this.ttnPos = value;
    }

    /**
     * Gets the value of the reportProduced property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentReportProducedType }
     *     
     */
    public RequestAdjustmentReportProducedType getReportProduced() {
        return reportProduced;
    }

    /**
     * Sets the value of the reportProduced property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentReportProducedType }
     *     
     */
    public void setReportProduced(RequestAdjustmentReportProducedType value) {
        this.reportProduced = value;
    }

    /**
     * Gets the value of the reportImported property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentReportImportedType }
     *     
     */
    public RequestAdjustmentReportImportedType getReportImported() {
        return reportImported;
    }

    /**
     * Sets the value of the reportImported property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentReportImportedType }
     *     
     */
    public void setReportImported(RequestAdjustmentReportImportedType value) {
        this.reportImported = value;
    }

    /**
     * Gets the value of the actWO property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActWOType }
     *     
     */
    public RequestAdjustmentActWOType getActWO() {
        // Null when ActWO was absent.
        return actWO;
    }

    /**
     * Sets the value of the actWO property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActWOType }
     *     
     */
    public void setActWO(RequestAdjustmentActWOType value) {
        this.actWO = value;
    }

    /**
     * Gets the value of the actWOPos property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActWOPosType }
     *     
     */
    public RequestAdjustmentActWOPosType getActWOPos() {
        return actWOPos;
    }

    /**
     * Sets the value of the actWOPos property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActWOPosType }
     *     
     */
    public void setActWOPos(RequestAdjustmentActWOPosType value) {
        this.actWOPos = value;
    }

    /**
     * Gets the value of the actWOS property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActWOSType }
     *     
     */
    public RequestAdjustmentActWOSType getActWOS() {
        return actWOS;
    }

    /**
     * Sets the value of the actWOS property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActWOSType }
     *     
     */
    public void setActWOS(RequestAdjustmentActWOSType value) {
        this.actWOS = value;
    }

    /**
     * Gets the value of the actWOSPos property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActWOSPosType }
     *     
     */
    public RequestAdjustmentActWOSPosType getActWOSPos() {
        return actWOSPos;
    }

    /**
     * Sets the value of the actWOSPos property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActWOSPosType }
     *     
     */
    public void setActWOSPos(RequestAdjustmentActWOSPosType value) {
        this.actWOSPos = value;
    }

    /**
     * Gets the value of the actCO property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActCOType }
     *     
     */
    public RequestAdjustmentActCOType getActCO() {
        return actCO;
    }

    /**
     * Sets the value of the actCO property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActCOType }
     *     
     */
    public void setActCO(RequestAdjustmentActCOType value) {
        this.actCO = value;
    }

    /**
     * Gets the value of the actTTN property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentActTTNType }
     *     
     */
    public RequestAdjustmentActTTNType getActTTN() {
        // Returns the RequestAdjustmentActTTNType whose fields are bound through xs:all.
        return actTTN;
    }

    /**
     * Sets the value of the actTTN property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentActTTNType }
     *     
     */
    public void setActTTN(RequestAdjustmentActTTNType value) {
        this.actTTN = value;
    }

    /**
     * Gets the value of the route property.
     * 
     * @return
     *     possible object is
     *     {@link RequestAdjustmentRouteType }
     *     
     */
    public RequestAdjustmentRouteType getRoute() {
        return route;
    }

    /**
     * Sets the value of the route property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestAdjustmentRouteType }
     *     
     */
    public void setRoute(RequestAdjustmentRouteType value) {
        this.route = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null for objects built in code.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param newLocator
     *     allowed object is
     *     {@link Locator }
     *     
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
