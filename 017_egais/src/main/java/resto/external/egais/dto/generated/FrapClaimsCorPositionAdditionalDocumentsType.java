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
 * Empty propOrder maps to an xs:all group, so Identity and AdditionalDoc may appear in either
 * order in the XML, but each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionAdditionalDocumentsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {

})
public class FrapClaimsCorPositionAdditionalDocumentsType implements Locatable {

    // Marked required, so the schema expects this element; a null here is written out with the
    // element left off, and validation against the schema would then fail.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected String identity;
    @XmlElement(name = "AdditionalDoc", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected AdditionalDoc additionalDoc;
    // Filled by the JAXB runtime during unmarshalling with the position of this element in the
    // source XML; it is transient, so it is never written back out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства identity.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Задает значение свойства identity.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Получает значение свойства additionalDoc.
     * 
     * @return
     *     возможный объект озка{@link AdditionalDoc }
     */
    public AdditionalDoc getAdditionalDoc() {
        return additionalDoc;
    }

    /**
     * Задает значение свойства additionalDoc.
     * 
     * @param value
     *     допустимый объект озка{@link AdditionalDoc }
     */
    public void setAdditionalDoc(AdditionalDoc value) {
        this.additionalDoc = value;
    }

    // Returns the position recorded while unmarshalling, or null when the object was built in code
    // rather than read from XML.
    public Locator sourceLocation() {
        return locator;
    }

    // Used by the JAXB runtime to record the source position; calling it by hand only changes what
    // sourceLocation reports.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Fixed propOrder makes this a sequence: on output the seven optional children are always
    // written in this order, and input with them in another order does not match the schema.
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
    public static class AdditionalDoc implements Locatable {

        // Every child of AdditionalDoc is optional, so any of these fields can be null after
        // reading; callers must check each one before use.
        @XmlElement(name = "TechnologicalInstruction", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected TechnologicalInstruction technologicalInstruction;
        @XmlElement(name = "OrganizationStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected OrganizationStandard organizationStandard;
        @XmlElement(name = "InternationalStandardCountryOrigin", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected InternationalStandardCountryOrigin internationalStandardCountryOrigin;
        @XmlElement(name = "NationalStandardCountryOrigin", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected NationalStandardCountryOrigin nationalStandardCountryOrigin;
        @XmlElement(name = "NationalRegulations", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected NationalRegulations nationalRegulations;
        @XmlElement(name = "TechnicalDocumentation", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected TechnicalDocumentation technicalDocumentation;
        // Getter and setter are named getRC and setRC, matching the element name rather than the
        // field name rc.
        @XmlElement(name = "RC", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected RC rc;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Получает значение свойства technologicalInstruction.
         * 
         * @return
         *     возможный объект озка{@link TechnologicalInstruction }
         */
        public TechnologicalInstruction getTechnologicalInstruction() {
            return technologicalInstruction;
        }

        /**
         * Задает значение свойства technologicalInstruction.
         * 
         * @param value
         *     допустимый объект озка{@link TechnologicalInstruction }
         */
        public void setTechnologicalInstruction(TechnologicalInstruction value) {
            this.technologicalInstruction = value;
        }

        /**
         * Получает значение свойства organizationStandard.
         * 
         * @return
         *     возможный объект озка{@link OrganizationStandard }
         */
        public OrganizationStandard getOrganizationStandard() {
            return organizationStandard;
        }

        /**
         * Задает значение свойства organizationStandard.
         * 
         * @param value
         *     допустимый объект озка{@link OrganizationStandard }
         */
        public void setOrganizationStandard(OrganizationStandard value) {
            this.organizationStandard = value;
        }

        /**
         * Получает значение свойства internationalStandardCountryOrigin.
         * 
         * @return
         *     возможный объект озка{@link InternationalStandardCountryOrigin }
         */
        public InternationalStandardCountryOrigin getInternationalStandardCountryOrigin() {
            return internationalStandardCountryOrigin;
        }

        /**
         * Задает значение свойства internationalStandardCountryOrigin.
         * 
         * @param value
         *     допустимый объект озка{@link InternationalStandardCountryOrigin }
         */
        public void setInternationalStandardCountryOrigin(InternationalStandardCountryOrigin value) {
            this.internationalStandardCountryOrigin = value;
        }

        /**
         * Получает значение свойства nationalStandardCountryOrigin.
         * 
         * @return
         *     возможный объект озка{@link NationalStandardCountryOrigin }
         */
        public NationalStandardCountryOrigin getNationalStandardCountryOrigin() {
            return nationalStandardCountryOrigin;
        }

        /**
         * Задает значение свойства nationalStandardCountryOrigin.
         * 
         * @param value
         *     допустимый объект озка{@link NationalStandardCountryOrigin }
         */
        public void setNationalStandardCountryOrigin(NationalStandardCountryOrigin value) {
            this.nationalStandardCountryOrigin = value;
        }

        /**
         * Получает значение свойства nationalRegulations.
         * 
         * @return
         *     возможный объект озка{@link NationalRegulations }
         */
        public NationalRegulations getNationalRegulations() {
            return nationalRegulations;
        }

        /**
         * Задает значение свойства nationalRegulations.
         * 
         * @param value
         *     допустимый объект озка{@link NationalRegulations }
         */
        public void setNationalRegulations(NationalRegulations value) {
            this.nationalRegulations = value;
        }

        /**
         * Получает значение свойства technicalDocumentation.
         * 
         * @return
         *     возможный объект озка{@link TechnicalDocumentation }
         */
        public TechnicalDocumentation getTechnicalDocumentation() {
            return technicalDocumentation;
        }

        /**
         * Задает значение свойства technicalDocumentation.
         * 
         * @param value
         *     допустимый объект озка{@link TechnicalDocumentation }
         */
        public void setTechnicalDocumentation(TechnicalDocumentation value) {
            this.technicalDocumentation = value;
        }

        /**
         * Получает значение свойства rc.
         * 
         * @return
         *     возможный объект озка{@link RC }
         */
        public RC getRC() {
            return rc;
        }

        /**
         * Задает значение свойства rc.
         * 
         * @param value
         *     допустимый объект озка{@link RC }
         */
        public void setRC(RC value) {
            this.rc = value;
        }

        // Null unless this object came from unmarshalling with location tracking.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        // Empty propOrder gives an xs:all group: ISCONumber and ISCOName may come in either order,
        // each once.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class InternationalStandardCountryOrigin implements Locatable {

            // Both strings are required by the schema; nothing in the setter rejects null, so a
            // missing value shows up only at validation or on the receiving side.
            @XmlElement(name = "ISCONumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String iscoNumber;
            @XmlElement(name = "ISCOName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String iscoName;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства iscoNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getISCONumber() {
                return iscoNumber;
            }

            /**
             * Задает значение свойства iscoNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setISCONumber(String value) {
                this.iscoNumber = value;
            }

            /**
             * Получает значение свойства iscoName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getISCOName() {
                return iscoName;
            }

            /**
             * Задает значение свойства iscoName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setISCOName(String value) {
                this.iscoName = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Same shape as InternationalStandardCountryOrigin: an unordered pair of required number
        // and name strings.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class NationalRegulations implements Locatable {

            @XmlElement(name = "NRNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String nrNumber;
            @XmlElement(name = "NRName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String nrName;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства nrNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getNRNumber() {
                return nrNumber;
            }

            /**
             * Задает значение свойства nrNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setNRNumber(String value) {
                this.nrNumber = value;
            }

            /**
             * Получает значение свойства nrName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getNRName() {
                return nrName;
            }

            /**
             * Задает значение свойства nrName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setNRName(String value) {
                this.nrName = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Same unordered pair layout, under the NSCO element names.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class NationalStandardCountryOrigin implements Locatable {

            @XmlElement(name = "NSCONumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String nscoNumber;
            @XmlElement(name = "NSCOName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String nscoName;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства nscoNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getNSCONumber() {
                return nscoNumber;
            }

            /**
             * Задает значение свойства nscoNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setNSCONumber(String value) {
                this.nscoNumber = value;
            }

            /**
             * Получает значение свойства nscoName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getNSCOName() {
                return nscoName;
            }

            /**
             * Задает значение свойства nscoName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setNSCOName(String value) {
                this.nscoName = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Unordered group of three required elements; the date sits between number and name only
        // in the Java field order, not in the XML.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class OrganizationStandard implements Locatable {

            @XmlElement(name = "OSNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String osNumber;
            // Held as a Date in Java but written as xs:date text; Adapter2 does the conversion
            // both ways, so the text form and any time zone handling depend on it alone.
            @XmlElement(name = "OSDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date osDate;
            @XmlElement(name = "OSName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String osName;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства osNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getOSNumber() {
                return osNumber;
            }

            /**
             * Задает значение свойства osNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setOSNumber(String value) {
                this.osNumber = value;
            }

            /**
             * Получает значение свойства osDate.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getOSDate() {
                return osDate;
            }

            /**
             * Задает значение свойства osDate.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setOSDate(Date value) {
                this.osDate = value;
            }

            /**
             * Получает значение свойства osName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getOSName() {
                return osName;
            }

            /**
             * Задает значение свойства osName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setOSName(String value) {
                this.osName = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Same layout as OrganizationStandard: number, date converted through Adapter2, and name,
        // all required, in any order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class RC implements Locatable {

            @XmlElement(name = "RCNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String rcNumber;
            // Only the date part appears in the XML, so any time-of-day in the Date may be lost on
            // a write and read round trip, depending on Adapter2.
            @XmlElement(name = "RCDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date rcDate;
            @XmlElement(name = "RCName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String rcName;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства rcNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getRCNumber() {
                return rcNumber;
            }

            /**
             * Задает значение свойства rcNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setRCNumber(String value) {
                this.rcNumber = value;
            }

            /**
             * Получает значение свойства rcDate.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getRCDate() {
                return rcDate;
            }

            /**
             * Задает значение свойства rcDate.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setRCDate(Date value) {
                this.rcDate = value;
            }

            /**
             * Получает значение свойства rcName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getRCName() {
                return rcName;
            }

            /**
             * Задает значение свойства rcName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setRCName(String value) {
                this.rcName = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Like OrganizationStandard, plus a required binary element holding the document itself.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class TechnicalDocumentation implements Locatable {

            @XmlElement(name = "TDNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String tdNumber;
            @XmlElement(name = "TDDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date tdDate;
            @XmlElement(name = "TDName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String tdName;
            // JAXB maps byte[] to base64Binary by default, so the whole file is held in memory and
            // base64-encoded inline in the message.
            @XmlElement(name = "TDElectronicView", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected byte[] tdElectronicView;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства tdNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getTDNumber() {
                return tdNumber;
            }

            /**
             * Задает значение свойства tdNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setTDNumber(String value) {
                this.tdNumber = value;
            }

            /**
             * Получает значение свойства tdDate.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getTDDate() {
                return tdDate;
            }

            /**
             * Задает значение свойства tdDate.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setTDDate(Date value) {
                this.tdDate = value;
            }

            /**
             * Получает значение свойства tdName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getTDName() {
                return tdName;
            }

            /**
             * Задает значение свойства tdName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setTDName(String value) {
                this.tdName = value;
            }

            /**
             * Получает значение свойства tdElectronicView.
             * 
             * @return
             *     возможный объект озка byte[]
             */
            public byte[] getTDElectronicView() {
                // Returns the stored array itself, not a copy; changes made through it alter what
                // gets marshalled.
                return tdElectronicView;
            }

            /**
             * Задает значение свойства tdElectronicView.
             * 
             * @param value
             *     допустимый объект озка byte[]
             */
            public void setTDElectronicView(byte[] value) {
                // Keeps the caller's array by reference, so the caller must not reuse or change it
                // before marshalling.
                this.tdElectronicView = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        // Same layout as TechnicalDocumentation, with a number, a date, a name and an inline
        // base64 file under the TI element names.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class TechnologicalInstruction implements Locatable {

            @XmlElement(name = "TINumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String tiNumber;
            @XmlElement(name = "TIDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
            @XmlJavaTypeAdapter(Adapter2 .class)
            @XmlSchemaType(name = "date")
            protected Date tiDate;
            @XmlElement(name = "TIName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String tiName;
            @XmlElement(name = "TIElectronicView", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected byte[] tiElectronicView;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Получает значение свойства tiNumber.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getTINumber() {
                return tiNumber;
            }

            /**
             * Задает значение свойства tiNumber.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setTINumber(String value) {
                this.tiNumber = value;
            }

            /**
             * Получает значение свойства tiDate.
             * 
             * @return
             *     возможный объект озка{@link Date}
             */
            public Date getTIDate() {
                return tiDate;
            }

            /**
             * Задает значение свойства tiDate.
             * 
             * @param value
             *     допустимый объект озка{@link Date}
             */
            public void setTIDate(Date value) {
                this.tiDate = value;
            }

            /**
             * Получает значение свойства tiName.
             * 
             * @return
             *     возможный объект озка{@link String}
             */
            public String getTIName() {
                return tiName;
            }

            /**
             * Задает значение свойства tiName.
             * 
             * @param value
             *     допустимый объект озка{@link String}
             */
            public void setTIName(String value) {
                this.tiName = value;
            }

            /**
             * Получает значение свойства tiElectronicView.
             * 
             * @return
             *     возможный объект озка byte[]
             */
            public byte[] getTIElectronicView() {
                // Returns the stored array itself, not a copy.
                return tiElectronicView;
            }

            /**
             * Задает значение свойства tiElectronicView.
             * 
             * @param value
             *     допустимый объект озка byte[]
             */
            public void setTIElectronicView(byte[] value) {
                // Keeps the caller's array by reference.
                this.tiElectronicView = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }

    }

}
