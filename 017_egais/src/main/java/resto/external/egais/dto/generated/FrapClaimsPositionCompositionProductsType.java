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
 * Maps PositionCompositionProductsType; unlike the additional-documents type, this one has a fixed
 * element order given by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionCompositionProductsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
    "identity",
    "compulsoryRawMaterials",
    "compulsoryRawMaterialsDescr",
    "otherAP",
    "otherRawMaterials"
})
public class FrapClaimsPositionCompositionProductsType implements Locatable
{

    // The only required element; the four composition strings after it are optional and null when
    // absent.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String identity;
    @XmlElement(name = "CompulsoryRawMaterials", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected String compulsoryRawMaterials;
    @XmlElement(name = "CompulsoryRawMaterialsDescr", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected String compulsoryRawMaterialsDescr;
    // Optional, so null when absent; an empty element instead yields an empty string, which lets
    // callers tell the two cases apart.
    @XmlElement(name = "OtherAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected String otherAP;
    @XmlElement(name = "OtherRawMaterials", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected String otherRawMaterials;
    // Filled only during unmarshalling and never written out.
    @XmlTransient
    @XmlLocation
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the compulsoryRawMaterials property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompulsoryRawMaterials() {
        return compulsoryRawMaterials;
    }

    /**
     * Sets the value of the compulsoryRawMaterials property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompulsoryRawMaterials(String value) {
        this.compulsoryRawMaterials = value;
    }

    /**
     * Gets the value of the compulsoryRawMaterialsDescr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompulsoryRawMaterialsDescr() {
        return compulsoryRawMaterialsDescr;
    }

    /**
     * Sets the value of the compulsoryRawMaterialsDescr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompulsoryRawMaterialsDescr(String value) {
        this.compulsoryRawMaterialsDescr = value;
    }

    /**
     * Gets the value of the otherAP property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherAP() {
        return otherAP;
    }

    /**
     * Sets the value of the otherAP property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherAP(String value) {
        this.otherAP = value;
    }

    /**
     * Gets the value of the otherRawMaterials property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherRawMaterials() {
        return otherRawMaterials;
    }

    /**
     * Sets the value of the otherRawMaterials property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherRawMaterials(String value) {
        this.otherRawMaterials = value;
    }

    // Returns the parse position of this element, or null for objects built in code.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
