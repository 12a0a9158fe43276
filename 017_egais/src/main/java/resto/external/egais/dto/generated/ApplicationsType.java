package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Empty propOrder means an xs:all group, so the single Application child is matched by name, not
 * position.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationsType", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", propOrder = {

})
public class ApplicationsType
    implements Locatable
{

    // Required by the schema, yet nothing here rejects null; callers must check before reading
    // nested fields.
    @XmlElement(name = "Application", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
    protected ApplicationsType.Application application;
    // Set only during unmarshalling to the element's source position; excluded from marshalled
    // output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the application property.
     * 
     * @return
     *     possible object is
     *     {@link ApplicationsType.Application }
     *     
     */
    public ApplicationsType.Application getApplication() {
        return application;
    }

    /**
     * Sets the value of the application property.
     * 
     * @param value
     *     allowed object is
     *     {@link ApplicationsType.Application }
     *     
     */
    public void setApplication(ApplicationsType.Application value) {
        this.application = value;
    }

    // Null unless the object came from parsed XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;all>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}ApplicationType"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}ActivityType"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}NameOrg"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}INN"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}OGRN"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}KPP" minOccurs="0"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}LicenseNumber" minOccurs="0"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}LicenseDate" minOccurs="0"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}LicenseValidityTime" minOccurs="0"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}RegisteredAddress"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}GovernmentFeeList"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}DivisionList"/>
     *       &lt;/all>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Application
        implements Locatable
    {

        // The enum is bound as an xs:string, so input text must match one of the enum's declared
        // values or the field stays null.
        @XmlElement(name = "ApplicationType", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        @XmlSchemaType(name = "string")
        protected LicenseApplicationType applicationType;
        // Same string-to-enum binding as applicationType; unknown values do not raise an error
        // here.
        @XmlElement(name = "ActivityType", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        @XmlSchemaType(name = "string")
        protected LicenseActivityType activityType;
        // Name, INN, OGRN, address, fee list and division list are required; KPP and the license
        // fields below are optional and may be null after parsing.
        @XmlElement(name = "NameOrg", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected String nameOrg;
        @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected String inn;
        @XmlElement(name = "OGRN", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected String ogrn;
        // Optional, with minOccurs of 0: null means the element was absent.
        @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses")
        protected String kpp;
        @XmlElement(name = "LicenseNumber", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses")
        protected String licenseNumber;
        // Declared as String for XML purposes; Adapter2 converts between that text and Date in
        // both directions, so date format rules live in the adapter.
        @XmlElement(name = "LicenseDate", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date licenseDate;
        // Kept as raw text, not parsed into a date or a number.
        @XmlElement(name = "LicenseValidityTime", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses")
        protected String licenseValidityTime;
        @XmlElement(name = "RegisteredAddress", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected String registeredAddress;
        // Wrapper object holding the repeated GovernmentFee elements; it is null when the wrapper
        // is absent, not an empty list holder.
        @XmlElement(name = "GovernmentFeeList", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected ApplicationsType.Application.GovernmentFeeList governmentFeeList;
        // Wrapper for the repeated Division elements; like governmentFeeList it can be null even
        // though required.
        @XmlElement(name = "DivisionList", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
        protected ApplicationsType.Application.DivisionList divisionList;
        // Source position captured on unmarshal; never serialized.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the applicationType property.
         * 
         * @return
         *     possible object is
         *     {@link LicenseApplicationType }
         *     
         */
        public LicenseApplicationType getApplicationType() {
            return applicationType;
        }

        /**
         * Sets the value of the applicationType property.
         * 
         * @param value
         *     allowed object is
         *     {@link LicenseApplicationType }
         *     
         */
        public void setApplicationType(LicenseApplicationType value) {
            this.applicationType = value;
        }

        /**
         * Gets the value of the activityType property.
         * 
         * @return
         *     possible object is
         *     {@link LicenseActivityType }
         *     
         */
        public LicenseActivityType getActivityType() {
            return activityType;
        }

        /**
         * Sets the value of the activityType property.
         * 
         * @param value
         *     allowed object is
         *     {@link LicenseActivityType }
         *     
         */
        public void setActivityType(LicenseActivityType value) {
            this.activityType = value;
        }

        /**
         * Gets the value of the nameOrg property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNameOrg() {
            return nameOrg;
        }

        /**
         * Sets the value of the nameOrg property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNameOrg(String value) {
            this.nameOrg = value;
        }

        /**
         * Gets the value of the inn property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getINN() {
            return inn;
        }

        /**
         * Sets the value of the inn property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setINN(String value) {
            this.inn = value;
        }

        /**
         * Gets the value of the ogrn property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOGRN() {
            return ogrn;
        }

        /**
         * Sets the value of the ogrn property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOGRN(String value) {
            this.ogrn = value;
        }

        /**
         * Gets the value of the kpp property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKPP() {
            return kpp;
        }

        /**
         * Sets the value of the kpp property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKPP(String value) {
            this.kpp = value;
        }

        /**
         * Gets the value of the licenseNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLicenseNumber() {
            return licenseNumber;
        }

        /**
         * Sets the value of the licenseNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLicenseNumber(String value) {
            this.licenseNumber = value;
        }

        /**
         * Gets the value of the licenseDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getLicenseDate() {
            return licenseDate;
        }

        /**
         * Sets the value of the licenseDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setLicenseDate(Date value) {
            this.licenseDate = value;
        }

        /**
         * Gets the value of the licenseValidityTime property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLicenseValidityTime() {
            return licenseValidityTime;
        }

        /**
         * Sets the value of the licenseValidityTime property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLicenseValidityTime(String value) {
            this.licenseValidityTime = value;
        }

        /**
         * Gets the value of the registeredAddress property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRegisteredAddress() {
            return registeredAddress;
        }

        /**
         * Sets the value of the registeredAddress property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRegisteredAddress(String value) {
            this.registeredAddress = value;
        }

        /**
         * Gets the value of the governmentFeeList property.
         * 
         * @return
         *     possible object is
         *     {@link ApplicationsType.Application.GovernmentFeeList }
         *     
         */
        public ApplicationsType.Application.GovernmentFeeList getGovernmentFeeList() {
            return governmentFeeList;
        }

        /**
         * Sets the value of the governmentFeeList property.
         * 
         * @param value
         *     allowed object is
         *     {@link ApplicationsType.Application.GovernmentFeeList }
         *     
         */
        public void setGovernmentFeeList(ApplicationsType.Application.GovernmentFeeList value) {
            this.governmentFeeList = value;
        }

        /**
         * Gets the value of the divisionList property.
         * 
         * @return
         *     possible object is
         *     {@link ApplicationsType.Application.DivisionList }
         *     
         */
        public ApplicationsType.Application.DivisionList getDivisionList() {
            return divisionList;
        }

        /**
         * Sets the value of the divisionList property.
         * 
         * @param value
         *     allowed object is
         *     {@link ApplicationsType.Application.DivisionList }
         *     
         */
        public void setDivisionList(ApplicationsType.Application.DivisionList value) {
            this.divisionList = value;
        }

        // Null for instances not created by the unmarshaller.
        public Locator sourceLocation() {
            return locator;
        }

        // Called by the JAXB runtime while parsing; setting it by hand has no effect on output.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}Division" maxOccurs="unbounded"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "division"
        })
        public static class DivisionList
            implements Locatable
        {

            // The schema allows one or more Division entries, but an empty or null list is not
            // rejected here.
            @XmlElement(name = "Division", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
            protected List<DivisionType> division;
            // Position of the DivisionList element in the parsed document; transient.
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the division property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the division property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getDivision().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link DivisionType }
             * 
             * 
             */
            public List<DivisionType> getDivision() {
                // Created lazily so callers never get null; an absent or empty wrapper yields an
                // empty, modifiable list.
                if (division == null) {
                    // The new list is stored in the field, so later additions through the returned
                    // reference are marshalled.
                    division = new ArrayList<DivisionType>();
                }
                return this.division;
            }

            // Null unless this object was unmarshalled.
            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{http://fsrar.ru/WEGAIS/ApplicationLicenses}GovernmentFee" maxOccurs="unbounded"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "governmentFee"
        })
        public static class GovernmentFeeList
            implements Locatable
        {

            // One or more GovernmentFee entries per the schema; emptiness is not enforced in this
            // class.
            @XmlElement(name = "GovernmentFee", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
            protected List<GovernmentFeeType> governmentFee;
            // Source position from unmarshalling; not part of the XML output.
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the governmentFee property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the governmentFee property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getGovernmentFee().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link GovernmentFeeType }
             * 
             * 
             */
            public List<GovernmentFeeType> getGovernmentFee() {
                // Lazy creation guarantees a non-null list even when no GovernmentFee elements
                // were read.
                if (governmentFee == null) {
                    // Stored back in the field so that items added by callers are kept and
                    // marshalled.
                    governmentFee = new ArrayList<GovernmentFeeType>();
                }
                return this.governmentFee;
            }

            // Null for objects constructed in code.
            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }

    }

}
