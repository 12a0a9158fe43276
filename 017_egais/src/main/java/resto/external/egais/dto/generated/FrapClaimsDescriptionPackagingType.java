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
 * Maps the DescriptionPackagingType element of the FrapClaims namespace; JAXB reads and writes the
 * fields directly, so getters and setters are not called during binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescriptionPackagingType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
    "packageType",
    "contComposition",
    "labelFotoAP"
})
public class FrapClaimsDescriptionPackagingType implements Locatable
{

    // Marked required, so schema validation rejects a document without PackageType; without
    // validation a missing element leaves the field null.
    @XmlElement(name = "PackageType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String packageType;
    @XmlElement(name = "ContComposition", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String contComposition;
    // Holds the nested LabelFotoAP block, which has no named schema type of its own and is bound
    // through the static inner class below.
    @XmlElement(name = "LabelFotoAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected LabelFotoAP labelFotoAP;
    // Filled by the JAXB runtime with the position of this element in the parsed source; it is
    // never written to XML and stays null for objects built in code.
    @XmlTransient
    @XmlLocation
    protected Locator locator;

    /**
     * Gets the value of the packageType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackageType() {
        return packageType;
    }

    /**
     * Sets the value of the packageType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackageType(String value) {
        this.packageType = value;
    }

    /**
     * Gets the value of the contComposition property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContComposition() {
        return contComposition;
    }

    /**
     * Sets the value of the contComposition property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContComposition(String value) {
        this.contComposition = value;
    }

    /**
     * Gets the value of the labelFotoAP property.
     * 
     * @return
     *     possible object is
     *     {@link LabelFotoAP }
     *     
     */
    public LabelFotoAP getLabelFotoAP() {
        return labelFotoAP;
    }

    /**
     * Sets the value of the labelFotoAP property.
     * 
     * @param value
     *     allowed object is
     *     {@link LabelFotoAP }
     *     
     */
    public void setLabelFotoAP(LabelFotoAP value) {
        this.labelFotoAP = value;
    }

    // Returns the parse position recorded by the runtime, which is useful in error messages that
    // point back to the source document.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }


    // Anonymous schema type, which is why name is empty; propOrder fixes LabelFoto before
    // CapacityDescrVal on output.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "labelFoto",
        "capacityDescrVal"
    })
    public static class LabelFotoAP
        implements Locatable
    {

        // Not required, so a label photo may be absent and the field null; a byte array maps to
        // base64 binary content by default in JAXB.
        @XmlElement(name = "LabelFoto", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected byte[] labelFoto;
        @XmlElement(name = "CapacityDescrVal", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String capacityDescrVal;
        @XmlTransient
        @XmlLocation
        protected Locator locator;

        /**
         * Gets the value of the labelFoto property.
         * 
         * @return
         *     possible object is
         *     byte[]
         */
        public byte[] getLabelFoto() {
            // Returns the stored array itself, so any change to it by the caller also changes this
            // object.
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
            // Keeps the caller's array without copying it; later changes to that array show
            // through here.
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

        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
