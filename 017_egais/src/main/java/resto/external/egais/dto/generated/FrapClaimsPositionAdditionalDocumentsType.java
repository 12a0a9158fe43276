package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * The empty propOrder makes this an xs:all group, so Identity and AdditionalDoc may appear in any
 * order but each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionAdditionalDocumentsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {

})
public class FrapClaimsPositionAdditionalDocumentsType implements Locatable
{

    // Required key of the position; it is null only if an unvalidated document leaves it out.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String identity;
    // Required wrapper for the supporting-document variants below.
    @XmlElement(name = "AdditionalDoc", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected AdditionalDoc additionalDoc;
    // Transient, so JAXB never marshals it; it is set only while unmarshalling.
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
     * Gets the value of the additionalDoc property.
     * 
     * @return
     *     possible object is
     *     {@link AdditionalDoc }
     *     
     */
    public AdditionalDoc getAdditionalDoc() {
        return additionalDoc;
    }

    /**
     * Sets the value of the additionalDoc property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdditionalDoc }
     *     
     */
    public void setAdditionalDoc(AdditionalDoc value) {
        this.additionalDoc = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }


    // Every child here is optional, so a maintainer must handle any subset of them being null; the
    // binding itself does not enforce that at least one is present.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "technologicalInstruction",
        "organizationStandard",
        "internationalStandardCountryOrigin",
        "nationalStandardCountryOrigin",
        "nationalRegulations",
        "technicalDocumentation",
        "rc"
    })
    public static class AdditionalDoc
        implements Locatable
    {

        @XmlElement(name = "TechnologicalInstruction", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected TechnologicalInstruction technologicalInstruction;
        @XmlElement(name = "OrganizationStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected OrganizationStandard organizationStandard;
        @XmlElement(name = "InternationalStandardCountryOrigin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected InternationalStandardCountryOrigin internationalStandardCountryOrigin;
        @XmlElement(name = "NationalStandardCountryOrigin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected NationalStandardCountryOrigin nationalStandardCountryOrigin;
        @XmlElement(name = "NationalRegulations", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected NationalRegulations nationalRegulations;
        @XmlElement(name = "TechnicalDocumentation", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected TechnicalDocumentation technicalDocumentation;
        // Bound to the element name RC; the accessors are getRC and setRC, not getRc.
        @XmlElement(name = "RC", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected RC rc;
        // Position of the AdditionalDoc element in the parsed source.
        @XmlTransient
        @XmlLocation
        protected Locator locator;

        /**
         * Gets the value of the technologicalInstruction property.
         * 
         * @return
         *     possible object is
         *     {@link TechnologicalInstruction }
         *     
         */
        public TechnologicalInstruction getTechnologicalInstruction() {
            return technologicalInstruction;
        }

        /**
         * Sets the value of the technologicalInstruction property.
         * 
         * @param value
         *     allowed object is
         *     {@link TechnologicalInstruction }
         *     
         */
        public void setTechnologicalInstruction(TechnologicalInstruction value) {
            this.technologicalInstruction = value;
        }

        /**
         * Gets the value of the organizationStandard property.
         * 
         * @return
         *     possible object is
         *     {@link OrganizationStandard }
         *     
         */
        public OrganizationStandard getOrganizationStandard() {
            return organizationStandard;
        }

        /**
         * Sets the value of the organizationStandard property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrganizationStandard }
         *     
         */
        public void setOrganizationStandard(OrganizationStandard value) {
            this.organizationStandard = value;
        }

        /**
         * Gets the value of the internationalStandardCountryOrigin property.
         * 
         * @return
         *     possible object is
         *     {@link InternationalStandardCountryOrigin }
         *     
         */
        public InternationalStandardCountryOrigin getInternationalStandardCountryOrigin() {
            return internationalStandardCountryOrigin;
        }

        /**
         * Sets the value of the internationalStandardCountryOrigin property.
         * 
         * @param value
         *     allowed object is
         *     {@link InternationalStandardCountryOrigin }
         *     
         */
        public void setInternationalStandardCountryOrigin(InternationalStandardCountryOrigin value) {
            this.internationalStandardCountryOrigin = value;
        }

        /**
         * Gets the value of the nationalStandardCountryOrigin property.
         * 
         * @return
         *     possible object is
         *     {@link NationalStandardCountryOrigin }
         *     
         */
        public NationalStandardCountryOrigin getNationalStandardCountryOrigin() {
            return nationalStandardCountryOrigin;
        }

        /**
         * Sets the value of the nationalStandardCountryOrigin property.
         * 
         * @param value
         *     allowed object is
         *     {@link NationalStandardCountryOrigin }
         *     
         */
        public void setNationalStandardCountryOrigin(NationalStandardCountryOrigin value) {
            this.nationalStandardCountryOrigin = value;
        }

        /**
         * Gets the value of the nationalRegulations property.
         * 
         * @return
         *     possible object is
         *     {@link NationalRegulations }
         *     
         */
        public NationalRegulations getNationalRegulations() {
            return nationalRegulations;
        }

        /**
         * Sets the value of the nationalRegulations property.
         * 
         * @param value
         *     allowed object is
         *     {@link NationalRegulations }
         *     
         */
        public void setNationalRegulations(NationalRegulations value) {
            this.nationalRegulations = value;
        }

        /**
         * Gets the value of the technicalDocumentation property.
         * 
         * @return
         *     possible object is
         *     {@link TechnicalDocumentation }
         *     
         */
        public TechnicalDocumentation getTechnicalDocumentation() {
            return technicalDocumentation;
        }

        /**
         * Sets the value of the technicalDocumentation property.
         * 
         * @param value
         *     allowed object is
         *     {@link TechnicalDocumentation }
         *     
         */
        public void setTechnicalDocumentation(TechnicalDocumentation value) {
            this.technicalDocumentation = value;
        }

        /**
         * Gets the value of the rc property.
         * 
         * @return
         *     possible object is
         *     {@link RC }
         *     
         */
        public RC getRC() {
            // Null when the RC element is absent.
            return rc;
        }

        /**
         * Sets the value of the rc property.
         * 
         * @param value
         *     allowed object is
         *     {@link RC }
         *     
         */
        public void setRC(RC value) {
            this.rc = value;
        }

        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }


        // An empty propOrder means an unordered xs:all group; ISCONumber and ISCOName are both
        // required.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class InternationalStandardCountryOrigin
            implements Locatable
        {

            @XmlElement(name = "ISCONumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String iscoNumber;
            @XmlElement(name = "ISCOName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String iscoName;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the iscoNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getISCONumber() {
                return iscoNumber;
            }

            /**
             * Sets the value of the iscoNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setISCONumber(String value) {
                this.iscoNumber = value;
            }

            /**
             * Gets the value of the iscoName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getISCOName() {
                return iscoName;
            }

            /**
             * Sets the value of the iscoName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setISCOName(String value) {
                this.iscoName = value;
            }

            // Parse position for this nested block; null unless it came from unmarshalling.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group holding the two required strings NRNumber and NRName.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class NationalRegulations
            implements Locatable
        {

            @XmlElement(name = "NRNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String nrNumber;
            @XmlElement(name = "NRName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String nrName;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the nrNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNRNumber() {
                return nrNumber;
            }

            /**
             * Sets the value of the nrNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNRNumber(String value) {
                this.nrNumber = value;
            }

            /**
             * Gets the value of the nrName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNRName() {
                return nrName;
            }

            /**
             * Sets the value of the nrName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNRName(String value) {
                this.nrName = value;
            }

            // Parse position for this nested block.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group holding the two required strings NSCONumber and NSCOName.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class NationalStandardCountryOrigin
            implements Locatable
        {

            @XmlElement(name = "NSCONumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String nscoNumber;
            @XmlElement(name = "NSCOName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String nscoName;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the nscoNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNSCONumber() {
                return nscoNumber;
            }

            /**
             * Sets the value of the nscoNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNSCONumber(String value) {
                this.nscoNumber = value;
            }

            /**
             * Gets the value of the nscoName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNSCOName() {
                return nscoName;
            }

            /**
             * Sets the value of the nscoName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNSCOName(String value) {
                this.nscoName = value;
            }

            // Parse position for this nested block.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group with a number, a date and a name, all required.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class OrganizationStandard
            implements Locatable
        {

            @XmlElement(name = "OSNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String osNumber;
            // On the wire the value is an xs:date string; type = String.class together with the
            // Adapter2 adapter converts between that string and Date, so the date format depends
            // on Adapter2.
            @XmlElement(name = "OSDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(resto.external.egais.dto.generated.Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date osDate;
            @XmlElement(name = "OSName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String osName;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the osNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOSNumber() {
                return osNumber;
            }

            /**
             * Sets the value of the osNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOSNumber(String value) {
                this.osNumber = value;
            }

            /**
             * Gets the value of the osDate property.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getOSDate() {
                // Returns the stored Date, which is mutable, so changing it also changes this
                // object.
                return osDate;
            }

            /**
             * Sets the value of the osDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setOSDate(Date value) {
                // Keeps the caller's Date without copying it; later changes to it show through
                // here.
                this.osDate = value;
            }

            /**
             * Gets the value of the osName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOSName() {
                return osName;
            }

            /**
             * Sets the value of the osName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOSName(String value) {
                this.osName = value;
            }

            // Parse position for this nested block.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group with the required RCNumber, RCDate and RCName.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class RC
            implements Locatable
        {

            @XmlElement(name = "RCNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String rcNumber;
            // Converted between an xs:date string and Date by Adapter2, the same as the other
            // document dates.
            @XmlElement(name = "RCDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(resto.external.egais.dto.generated.Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date rcDate;
            @XmlElement(name = "RCName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String rcName;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the rcNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRCNumber() {
                return rcNumber;
            }

            /**
             * Sets the value of the rcNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRCNumber(String value) {
                this.rcNumber = value;
            }

            /**
             * Gets the value of the rcDate property.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getRCDate() {
                return rcDate;
            }

            /**
             * Sets the value of the rcDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setRCDate(Date value) {
                this.rcDate = value;
            }

            /**
             * Gets the value of the rcName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRCName() {
                return rcName;
            }

            /**
             * Sets the value of the rcName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRCName(String value) {
                this.rcName = value;
            }

            // Parse position for this nested block.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group; unlike OrganizationStandard, it also requires an embedded binary
        // document.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class TechnicalDocumentation
            implements Locatable
        {

            @XmlElement(name = "TDNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String tdNumber;
            // Converted between an xs:date string and Date by Adapter2.
            @XmlElement(name = "TDDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(resto.external.egais.dto.generated.Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date tdDate;
            @XmlElement(name = "TDName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String tdName;
            // Required binary content, base64 in the XML; a large file is held entirely in memory
            // as this array.
            @XmlElement(name = "TDElectronicView", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected byte[] tdElectronicView;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the tdNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTDNumber() {
                return tdNumber;
            }

            /**
             * Sets the value of the tdNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTDNumber(String value) {
                this.tdNumber = value;
            }

            /**
             * Gets the value of the tdDate property.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getTDDate() {
                return tdDate;
            }

            /**
             * Sets the value of the tdDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setTDDate(Date value) {
                this.tdDate = value;
            }

            /**
             * Gets the value of the tdName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTDName() {
                return tdName;
            }

            /**
             * Sets the value of the tdName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTDName(String value) {
                this.tdName = value;
            }

            /**
             * Gets the value of the tdElectronicView property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getTDElectronicView() {
                // Returns the internal array without copying it.
                return tdElectronicView;
            }

            /**
             * Sets the value of the tdElectronicView property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setTDElectronicView(byte[] value) {
                this.tdElectronicView = value;
            }

            // Parse position for this nested block.
            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                this.locator = newLocator;
            }

        }


        // Unordered group with the same shape as TechnicalDocumentation: a number, a date, a name
        // and a required binary view.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class TechnologicalInstruction
            implements Locatable
        {

            @XmlElement(name = "TINumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String tiNumber;
            // Converted between an xs:date string and Date by Adapter2.
            @XmlElement(name = "TIDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
            @XmlJavaTypeAdapter(resto.external.egais.dto.generated.Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date tiDate;
            @XmlElement(name = "TIName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String tiName;
            // Required base64 content, held entirely in memory as this array.
            @XmlElement(name = "TIElectronicView", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected byte[] tiElectronicView;
            @XmlTransient
            @XmlLocation
            protected Locator locator;

            /**
             * Gets the value of the tiNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTINumber() {
                return tiNumber;
            }

            /**
             * Sets the value of the tiNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTINumber(String value) {
                this.tiNumber = value;
            }

            /**
             * Gets the value of the tiDate property.
             * 
             * @return
             *     possible object is
             *     {@link Date }
             *     
             */
            public Date getTIDate() {
                return tiDate;
            }

            /**
             * Sets the value of the tiDate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Date }
             *     
             */
            public void setTIDate(Date value) {
                this.tiDate = value;
            }

            /**
             * Gets the value of the tiName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTIName() {
                return tiName;
            }

            /**
             * Sets the value of the tiName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTIName(String value) {
                this.tiName = value;
            }

            /**
             * Gets the value of the tiElectronicView property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getTIElectronicView() {
                // Returns the internal array without copying it.
                return tiElectronicView;
            }

            /**
             * Sets the value of the tiElectronicView property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setTIElectronicView(byte[] value) {
                this.tiElectronicView = value;
            }

            // Parse position for this nested block.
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

}
