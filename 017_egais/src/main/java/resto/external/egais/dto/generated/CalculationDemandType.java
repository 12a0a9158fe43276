package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for CalculationDemandType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CalculationDemandType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {
        "spirit",
        "wineMaterial",
        "rawAged",
        "markedAP",
        "productiveCapacity",
        "winemakingAP"
})
public class CalculationDemandType
        implements Locatable {

    // Every list in this type is optional and repeatable, and an empty list writes no elements at
    // all.
    @XmlElement(name = "Spirit", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<SpiritType> spirit;
    @XmlElement(name = "WineMaterial", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<WineMaterialType> wineMaterial;
    @XmlElement(name = "RawAged", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<RawAgedType> rawAged;
    @XmlElement(name = "MarkedAP", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<MarkedAPType> markedAP;
    @XmlElement(name = "ProductiveCapacity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<ProductiveCapacityType> productiveCapacity;
    @XmlElement(name = "WinemakingAP", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
    protected List<WinemakingAPType> winemakingAP;
    // Source position set by the unmarshaller; never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the spirit property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the spirit property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSpirit().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link SpiritType }
     */
    public List<SpiritType> getSpirit() {
        // Lazy creation means absent and empty look the same to callers, so a null check cannot
        // detect whether the element appeared.
        if (spirit == null) {
            spirit = new ArrayList<SpiritType>();
        }
        return this.spirit;
    }

    /**
     * Gets the value of the wineMaterial property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the wineMaterial property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWineMaterial().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link WineMaterialType }
     */
    public List<WineMaterialType> getWineMaterial() {
        // Created on first access; the returned list is the stored one, so additions go straight
        // into the object.
        if (wineMaterial == null) {
            wineMaterial = new ArrayList<WineMaterialType>();
        }
        return this.wineMaterial;
    }

    /**
     * Gets the value of the rawAged property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rawAged property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRawAged().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link RawAgedType }
     */
    public List<RawAgedType> getRawAged() {
        // Created on first access; the returned list is the stored one, so additions go straight
        // into the object.
        if (rawAged == null) {
            rawAged = new ArrayList<RawAgedType>();
        }
        return this.rawAged;
    }

    /**
     * Gets the value of the markedAP property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the markedAP property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMarkedAP().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link MarkedAPType }
     */
    public List<MarkedAPType> getMarkedAP() {
        // Created on first access; the returned list is the stored one, so additions go straight
        // into the object.
        if (markedAP == null) {
            markedAP = new ArrayList<MarkedAPType>();
        }
        return this.markedAP;
    }

    /**
     * Gets the value of the productiveCapacity property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productiveCapacity property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProductiveCapacity().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductiveCapacityType }
     */
    public List<ProductiveCapacityType> getProductiveCapacity() {
        // Created on first access; the returned list is the stored one, so additions go straight
        // into the object.
        if (productiveCapacity == null) {
            productiveCapacity = new ArrayList<ProductiveCapacityType>();
        }
        return this.productiveCapacity;
    }

    /**
     * Gets the value of the winemakingAP property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the winemakingAP property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWinemakingAP().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link WinemakingAPType }
     */
    public List<WinemakingAPType> getWinemakingAP() {
        // Created on first access; the returned list is the stored one, so additions go straight
        // into the object.
        if (winemakingAP == null) {
            winemakingAP = new ArrayList<WinemakingAPType>();
        }
        return this.winemakingAP;
    }

    // Null for instances created in code rather than parsed.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
