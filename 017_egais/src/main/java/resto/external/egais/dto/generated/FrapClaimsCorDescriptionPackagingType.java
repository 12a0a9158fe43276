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
 * <p>Java class for DescriptionPackagingType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescriptionPackagingType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {
        "packageType",
        "contComposition",
        "labelFotoAP"
})
public class FrapClaimsCorDescriptionPackagingType implements Locatable {

    // Unlike the capacity types, propOrder is fixed here: PackageType, then ContComposition, then
    // LabelFotoAP. Reordering the fields does not change the output order, but renaming them
    // requires updating propOrder.
    @XmlElement(name = "PackageType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected String packageType;
    @XmlElement(name = "ContComposition", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected String contComposition;
    // Nested anonymous type with no XML type name of its own; it only occurs inside this element.
    @XmlElement(name = "LabelFotoAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected FrapClaimsCorDescriptionPackagingType.LabelFotoAP labelFotoAP;

    // Unmarshaller-provided parse position; kept out of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the packageType property.
     * 
     */
    public String getPackageType() {
        return packageType;
    }

    /**
     * Sets the value of the packageType property.
     * 
     */
    public void setPackageType(String value) {
        this.packageType = value;
    }

    /**
     * Gets the value of the contComposition property.
     * 
     */
    public String getContComposition() {
        return contComposition;
    }

    /**
     * Sets the value of the contComposition property.
     * 
     */
    public void setContComposition(String value) {
        this.contComposition = value;
    }

    /**
     * Gets the value of the labelFotoAP property.
     * 
     */
    public FrapClaimsCorDescriptionPackagingType.LabelFotoAP getLabelFotoAP() {
        return labelFotoAP;
    }

    /**
     * Sets the value of the labelFotoAP property.
     * 
     */
    public void setLabelFotoAP(FrapClaimsCorDescriptionPackagingType.LabelFotoAP value) {
        this.labelFotoAP = value;
    }

    /**
     * Gets the source location of this object.
     * @return the source location. null if the information is not available
     */
    public Locator sourceLocation() {
        // Null for instances built in code.
        return locator;
    }

    /**
     * Sets the source location for this object.
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }


    //
    // Inner Classes
    //


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "labelFoto",
        "capacityDescrVal"
    })
    public static class LabelFotoAP implements Locatable {

        // A byte array binds to the XML base64Binary type, so the content is base64-encoded in the
        // XML. The element is optional, so a null array leaves it out. The setter stores the array
        // it is given without copying it, so later changes by the caller show up here.
        @XmlElement(name = "LabelFoto", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected byte[] labelFoto;
        // Required, and marshalled after LabelFoto because of the propOrder.
        @XmlElement(name = "CapacityDescrVal", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
        protected String capacityDescrVal;

        // Location of this nested element; it is tracked separately from the enclosing object's
        // locator.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the labelFoto property.
         * 
         * @return
         *     possible object is
         *     byte[]
         */
        public byte[] getLabelFoto() {
            // Returns the stored array itself, not a copy.
            return labelFoto;
        }

        /**
         * Sets the value of the labelFoto property.
         * 
         * @param value
         *     allowed object is
         *     byte[]
         */
        public void setLabelFoto(byte[] value) {
            this.labelFoto = value;
        }

        /**
         * Gets the value of the capacityDescrVal property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCapacityDescrVal() {
            return capacityDescrVal;
        }

        /**
         * Sets the value of the capacityDescrVal property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCapacityDescrVal(String value) {
            this.capacityDescrVal = value;
        }

        /**
         * Gets the source location of this object.
         * @return the source location. null if the information is not available
         */
        public Locator sourceLocation() {
            // Null when no location information was captured.
            return locator;
        }

        /**
         * Sets the source location for this object.
         */
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
