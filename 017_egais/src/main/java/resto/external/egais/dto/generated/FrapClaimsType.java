package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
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
 * <p>Java class for FrapClaimsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FrapClaimsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
        "nameDoc", "header"
})
public class FrapClaimsType implements Locatable {

    // Every element carries the FrapClaims namespace explicitly. An input document that uses a
    // different namespace leaves these fields null instead of failing.
    @XmlElement(name = "NameDoc", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected Object nameDoc;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected Header header;
    // The JAXB implementation fills this through @XmlLocation with the SAX position of the element
    // while unmarshalling. @XmlTransient keeps it out of the XML, so objects built in code and
    // marshalled leave it null. It depends on the JDK-internal com.sun.xml.internal.bind
    // annotations, so it only works with the JAXB implementation bundled in the JDK.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the nameDoc property.
     *
     * @return possible object is Object
     */
    public Object getNameDoc() {
        return nameDoc;
    }

    /**
     * Sets the value of the nameDoc property.
     *
     * @param value allowed object is Object
     */
    public void setNameDoc(Object value) {
        this.nameDoc = value;
    }

    /**
     * Gets the value of the header property.
     *
     * @return possible object is {@link Header }
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value allowed object is {@link Header }
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    // Returns the parse position recorded during unmarshalling, or null for objects built in code.
    // This is useful for reporting where in the source document a value came from.
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime while unmarshalling. Setting it by hand only changes what
    // sourceLocation reports.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "docNumber", "docDate", "notifier", "typeOrg", "producer", "vidAP", "nameAP", "fullNameManufacturerLanguage", "brend", "countryOrigin", "alcVolume", "capacityList",
            "marketSupply", "compositionProducts", "techReglStandard", "additionalDocuments", "distinctiveCharacteristics", "storageTemperature", "storageHumidity",
            "otherStorageCharacteristics", "codOKPD2", "codTNVED", "declarationCertificate", "dateFirstDelivery", "trademarkDetails", "termsTransportation", "termsSale", "termsDisposal",
            "note"
    })
    public static class Header implements Locatable {

        @XmlElement(name = "DocNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String docNumber;
        // The date is handed to Adapter2 to convert between the XML text and Date, and type =
        // String.class tells JAXB that the XML side is a string. Change the field type and the
        // adapter together, or binding fails when the context is built.
        @XmlElement(name = "DocDate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date docDate;
        @XmlElement(name = "Notifier", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected Notifier notifier;
        @XmlElement(name = "TypeOrg", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String typeOrg;
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected List<Producer> producer;
        @XmlElement(name = "VidAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String vidAP;
        @XmlElement(name = "NameAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected FrapClaimsNameAPType nameAP;
        @XmlElement(name = "FullNameManufacturerLanguage", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String fullNameManufacturerLanguage;
        @XmlElement(name = "Brend", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String brend;
        @XmlElement(name = "CountryOrigin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String countryOrigin;
        @XmlElement(name = "AlcVolume", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected AlcVolume alcVolume;
        @XmlElement(name = "CapacityList", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected CapacityList capacityList;
        @XmlElement(name = "MarketSupply", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String marketSupply;
        @XmlElement(name = "CompositionProducts", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected CompositionProducts compositionProducts;
        @XmlElement(name = "TechReglStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected List<TechReglStandard> techReglStandard;
        @XmlElement(name = "AdditionalDocuments", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected AdditionalDocuments additionalDocuments;
        // This field and Note are the only optional fields of the header. Every other field is
        // marked required, but that is enforced only when schema validation is active.
        @XmlElement(name = "DistinctiveCharacteristics", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected String distinctiveCharacteristics;
        @XmlElement(name = "StorageTemperature", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected StorageTemperature storageTemperature;
        @XmlElement(name = "StorageHumidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected StorageHumidity storageHumidity;
        @XmlElement(name = "OtherStorageCharacteristics", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String otherStorageCharacteristics;
        @XmlElement(name = "CodOKPD2", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String codOKPD2;
        @XmlElement(name = "CodTNVED", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected CodTNVED codTNVED;
        @XmlElement(name = "DeclarationCertificate", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected DeclarationCertificate declarationCertificate;
        // DateFirstDelivery goes through the same Adapter2 conversion as DocDate.
        @XmlElement(name = "DateFirstDelivery", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date dateFirstDelivery;
        @XmlElement(name = "TrademarkDetails", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected List<FrapClaimsTrademarkDetailsType> trademarkDetails;
        @XmlElement(name = "TermsTransportation", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String termsTransportation;
        @XmlElement(name = "TermsSale", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String termsSale;
        @XmlElement(name = "TermsDisposal", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
        protected String termsDisposal;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the docNumber property.
         *
         * @return possible object is {@link String }
         */
        public String getDocNumber() {
            return docNumber;
        }

        /**
         * Sets the value of the docNumber property.
         *
         * @param value allowed object is {@link String }
         */
        public void setDocNumber(String value) {
            this.docNumber = value;
        }

        /**
         * Gets the value of the docDate property.
         *
         * @return possible object is {@link Date }
         */
        public Date getDocDate() {
            return docDate;
        }

        /**
         * Sets the value of the docDate property.
         *
         * @param value allowed object is {@link Date }
         */
        public void setDocDate(Date value) {
            this.docDate = value;
        }

        /**
         * Gets the value of the notifier property.
         *
         * @return possible object is {@link Notifier }
         */
        public Notifier getNotifier() {
            return notifier;
        }

        /**
         * Sets the value of the notifier property.
         *
         * @param value allowed object is {@link Notifier }
         */
        public void setNotifier(Notifier value) {
            this.notifier = value;
        }

        /**
         * Gets the value of the typeOrg property.
         *
         * @return possible object is {@link String }
         */
        public String getTypeOrg() {
            return typeOrg;
        }

        /**
         * Sets the value of the typeOrg property.
         *
         * @param value allowed object is {@link String }
         */
        public void setTypeOrg(String value) {
            this.typeOrg = value;
        }

        /**
         * Gets the value of the producer property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the producer property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProducer().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link Producer }
         */
        public List<Producer> getProducer() {
            // The list is created on first access, so this getter never returns null. An absent
            // Producer element and an empty list look the same to callers. Replacing the list is
            // only possible by mutating the one returned here.
            if (producer == null) {
                producer = new ArrayList<>();
            }
            return this.producer;
        }

        /**
         * Gets the value of the vidAP property.
         *
         * @return possible object is {@link String }
         */
        public String getVidAP() {
            return vidAP;
        }

        /**
         * Sets the value of the vidAP property.
         *
         * @param value allowed object is {@link String }
         */
        public void setVidAP(String value) {
            this.vidAP = value;
        }

        /**
         * Gets the value of the nameAP property.
         *
         * @return possible object is {@link FrapClaimsNameAPType }
         */
        public FrapClaimsNameAPType getNameAP() {
            return nameAP;
        }

        /**
         * Sets the value of the nameAP property.
         *
         * @param value allowed object is {@link FrapClaimsNameAPType }
         */
        public void setNameAP(FrapClaimsNameAPType value) {
            this.nameAP = value;
        }

        /**
         * Gets the value of the fullNameManufacturerLanguage property.
         *
         * @return possible object is {@link String }
         */
        public String getFullNameManufacturerLanguage() {
            return fullNameManufacturerLanguage;
        }

        /**
         * Sets the value of the fullNameManufacturerLanguage property.
         *
         * @param value allowed object is {@link String }
         */
        public void setFullNameManufacturerLanguage(String value) {
            this.fullNameManufacturerLanguage = value;
        }

        /**
         * Gets the value of the brend property.
         *
         * @return possible object is {@link String }
         */
        public String getBrend() {
            return brend;
        }

        /**
         * Sets the value of the brend property.
         *
         * @param value allowed object is {@link String }
         */
        public void setBrend(String value) {
            this.brend = value;
        }

        /**
         * Gets the value of the countryOrigin property.
         *
         * @return possible object is {@link String }
         */
        public String getCountryOrigin() {
            return countryOrigin;
        }

        /**
         * Sets the value of the countryOrigin property.
         *
         * @param value allowed object is {@link String }
         */
        public void setCountryOrigin(String value) {
            this.countryOrigin = value;
        }

        /**
         * Gets the value of the alcVolume property.
         *
         * @return possible object is {@link AlcVolume }
         */
        public AlcVolume getAlcVolume() {
            return alcVolume;
        }

        /**
         * Sets the value of the alcVolume property.
         *
         * @param value allowed object is {@link AlcVolume }
         */
        public void setAlcVolume(AlcVolume value) {
            this.alcVolume = value;
        }

        /**
         * Gets the value of the capacityList property.
         *
         * @return possible object is {@link CapacityList }
         */
        public CapacityList getCapacityList() {
            return capacityList;
        }

        /**
         * Sets the value of the capacityList property.
         *
         * @param value allowed object is {@link CapacityList }
         */
        public void setCapacityList(CapacityList value) {
            this.capacityList = value;
        }

        /**
         * Gets the value of the marketSupply property.
         *
         * @return possible object is {@link String }
         */
        public String getMarketSupply() {
            return marketSupply;
        }

        /**
         * Sets the value of the marketSupply property.
         *
         * @param value allowed object is {@link String }
         */
        public void setMarketSupply(String value) {
            this.marketSupply = value;
        }

        /**
         * Gets the value of the compositionProducts property.
         *
         * @return possible object is {@link CompositionProducts }
         */
        public CompositionProducts getCompositionProducts() {
            return compositionProducts;
        }

        /**
         * Sets the value of the compositionProducts property.
         *
         * @param value allowed object is {@link CompositionProducts }
         */
        public void setCompositionProducts(CompositionProducts value) {
            this.compositionProducts = value;
        }

        /**
         * Gets the value of the techReglStandard property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the techReglStandard property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTechReglStandard().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link TechReglStandard }
         */
        public List<TechReglStandard> getTechReglStandard() {
            // The list is created lazily, so this getter never returns null. If the list stays
            // empty, marshalling writes no TechReglStandard element even though it is marked
            // required. JAXB does not enforce required unless schema validation is switched on.
            if (techReglStandard == null) {
                techReglStandard = new ArrayList<>();
            }
            return this.techReglStandard;
        }

        /**
         * Gets the value of the additionalDocuments property.
         *
         * @return possible object is {@link AdditionalDocuments }
         */
        public AdditionalDocuments getAdditionalDocuments() {
            return additionalDocuments;
        }

        /**
         * Sets the value of the additionalDocuments property.
         *
         * @param value allowed object is {@link AdditionalDocuments }
         */
        public void setAdditionalDocuments(AdditionalDocuments value) {
            this.additionalDocuments = value;
        }

        /**
         * Gets the value of the distinctiveCharacteristics property.
         *
         * @return possible object is {@link String }
         */
        public String getDistinctiveCharacteristics() {
            return distinctiveCharacteristics;
        }

        /**
         * Sets the value of the distinctiveCharacteristics property.
         *
         * @param value allowed object is {@link String }
         */
        public void setDistinctiveCharacteristics(String value) {
            this.distinctiveCharacteristics = value;
        }

        /**
         * Gets the value of the storageTemperature property.
         *
         * @return possible object is {@link StorageTemperature }
         */
        public StorageTemperature getStorageTemperature() {
            return storageTemperature;
        }

        /**
         * Sets the value of the storageTemperature property.
         *
         * @param value allowed object is {@link StorageTemperature }
         */
        public void setStorageTemperature(StorageTemperature value) {
            this.storageTemperature = value;
        }

        /**
         * Gets the value of the storageHumidity property.
         *
         * @return possible object is {@link StorageHumidity }
         */
        public StorageHumidity getStorageHumidity() {
            return storageHumidity;
        }

        /**
         * Sets the value of the storageHumidity property.
         *
         * @param value allowed object is {@link StorageHumidity }
         */
        public void setStorageHumidity(StorageHumidity value) {
            this.storageHumidity = value;
        }

        /**
         * Gets the value of the otherStorageCharacteristics property.
         *
         * @return possible object is {@link String }
         */
        public String getOtherStorageCharacteristics() {
            return otherStorageCharacteristics;
        }

        /**
         * Sets the value of the otherStorageCharacteristics property.
         *
         * @param value allowed object is {@link String }
         */
        public void setOtherStorageCharacteristics(String value) {
            this.otherStorageCharacteristics = value;
        }

        /**
         * Gets the value of the codOKPD2 property.
         *
         * @return possible object is {@link String }
         */
        public String getCodOKPD2() {
            return codOKPD2;
        }

        /**
         * Sets the value of the codOKPD2 property.
         *
         * @param value allowed object is {@link String }
         */
        public void setCodOKPD2(String value) {
            this.codOKPD2 = value;
        }

        /**
         * Gets the value of the codTNVED property.
         *
         * @return possible object is {@link CodTNVED }
         */
        public CodTNVED getCodTNVED() {
            return codTNVED;
        }

        /**
         * Sets the value of the codTNVED property.
         *
         * @param value allowed object is {@link CodTNVED }
         */
        public void setCodTNVED(CodTNVED value) {
            this.codTNVED = value;
        }

        /**
         * Gets the value of the declarationCertificate property.
         *
         * @return possible object is {@link DeclarationCertificate }
         */
        public DeclarationCertificate getDeclarationCertificate() {
            return declarationCertificate;
        }

        /**
         * Sets the value of the declarationCertificate property.
         *
         * @param value allowed object is {@link DeclarationCertificate }
         */
        public void setDeclarationCertificate(DeclarationCertificate value) {
            this.declarationCertificate = value;
        }

        /**
         * Gets the value of the dateFirstDelivery property.
         *
         * @return possible object is {@link Date }
         */
        public Date getDateFirstDelivery() {
            return dateFirstDelivery;
        }

        /**
         * Sets the value of the dateFirstDelivery property.
         *
         * @param value allowed object is {@link Date }
         */
        public void setDateFirstDelivery(Date value) {
            this.dateFirstDelivery = value;
        }

        /**
         * Gets the value of the trademarkDetails property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the trademarkDetails property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTrademarkDetails().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link FrapClaimsTrademarkDetailsType }
         */
        public List<FrapClaimsTrademarkDetailsType> getTrademarkDetails() {
            // The list is created lazily and is never null. Items added through the returned
            // reference are what gets marshalled, in list order.
            if (trademarkDetails == null) {
                trademarkDetails = new ArrayList<>();
            }
            return this.trademarkDetails;
        }

        /**
         * Gets the value of the termsTransportation property.
         *
         * @return possible object is {@link String }
         */
        public String getTermsTransportation() {
            return termsTransportation;
        }

        /**
         * Sets the value of the termsTransportation property.
         *
         * @param value allowed object is {@link String }
         */
        public void setTermsTransportation(String value) {
            this.termsTransportation = value;
        }

        /**
         * Gets the value of the termsSale property.
         *
         * @return possible object is {@link String }
         */
        public String getTermsSale() {
            return termsSale;
        }

        /**
         * Sets the value of the termsSale property.
         *
         * @param value allowed object is {@link String }
         */
        public void setTermsSale(String value) {
            this.termsSale = value;
        }

        /**
         * Gets the value of the termsDisposal property.
         *
         * @return possible object is {@link String }
         */
        public String getTermsDisposal() {
            return termsDisposal;
        }

        /**
         * Sets the value of the termsDisposal property.
         *
         * @param value allowed object is {@link String }
         */
        public void setTermsDisposal(String value) {
            this.termsDisposal = value;
        }

        /**
         * Gets the value of the note property.
         *
         * @return possible object is {@link String }
         */
        public String getNote() {
            return note;
        }

        /**
         * Sets the value of the note property.
         *
         * @param value allowed object is {@link String }
         */
        public void setNote(String value) {
            this.note = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "position"
        })
        public static class AdditionalDocuments implements Locatable {

            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected List<FrapClaimsPositionAdditionalDocumentsType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * <p/>
             * <p/>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * <p/>
             * <p/>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p/>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsPositionAdditionalDocumentsType }
             */
            public List<FrapClaimsPositionAdditionalDocumentsType> getPosition() {
                // The list is created lazily and is never null. Position is optional here, so an
                // empty list marshals to an empty AdditionalDocuments element.
                if (position == null) {
                    position = new ArrayList<>();
                }
                return this.position;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "alcVolumeMin", "alcVolumeMax"
        })
        public static class AlcVolume implements Locatable {

            // Min and max are stored independently. Nothing here checks that min is not greater
            // than max, or that either value is non-null before marshalling.
            @XmlElement(name = "AlcVolumeMin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal alcVolumeMin;
            @XmlElement(name = "AlcVolumeMax", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal alcVolumeMax;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the alcVolumeMin property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getAlcVolumeMin() {
                return alcVolumeMin;
            }

            /**
             * Sets the value of the alcVolumeMin property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setAlcVolumeMin(BigDecimal value) {
                this.alcVolumeMin = value;
            }

            /**
             * Gets the value of the alcVolumeMax property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getAlcVolumeMax() {
                return alcVolumeMax;
            }

            /**
             * Sets the value of the alcVolumeMax property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setAlcVolumeMax(BigDecimal value) {
                this.alcVolumeMax = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "capacityDescr"
        })
        public static class CapacityList implements Locatable {

            @XmlElement(name = "CapacityDescr", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected List<FrapClaimsCapacityType> capacityDescr;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the capacityDescr property.
             * <p/>
             * <p/>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the capacityDescr property.
             * <p/>
             * <p/>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCapacityDescr().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p/>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsCapacityType }
             */
            public List<FrapClaimsCapacityType> getCapacityDescr() {
                // The list is created lazily and is never null. An empty list writes no
                // CapacityDescr elements despite required = true, unless a schema validates the
                // output.
                if (capacityDescr == null) {
                    capacityDescr = new ArrayList<>();
                }
                return this.capacityDescr;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "codTNVEDTS"
        })
        public static class CodTNVED implements Locatable {

            @XmlElement(name = "CodTNVEDTS", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected List<String> codTNVEDTS;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the codTNVEDTS property.
             * <p/>
             * <p/>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the codTNVEDTS property.
             * <p/>
             * <p/>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCodTNVEDTS().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p/>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             */
            public List<String> getCodTNVEDTS() {
                // The list is created lazily and is never null. Each string becomes one CodTNVEDTS
                // element, in list order.
                if (codTNVEDTS == null) {
                    codTNVEDTS = new ArrayList<>();
                }
                return this.codTNVEDTS;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "position"
        })
        public static class CompositionProducts implements Locatable {

            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected List<FrapClaimsPositionCompositionProductsType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * <p/>
             * <p/>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * <p/>
             * <p/>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p/>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsPositionCompositionProductsType }
             */
            public List<FrapClaimsPositionCompositionProductsType> getPosition() {
                // The list is created lazily and is never null. An empty list emits no Position
                // element, although the element is required.
                if (position == null) {
                    position = new ArrayList<>();
                }
                return this.position;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "position"
        })
        public static class DeclarationCertificate implements Locatable {

            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected List<FrapClaimsPositionDeclarationType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * <p/>
             * <p/>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * <p/>
             * <p/>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p/>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsPositionDeclarationType }
             */
            public List<FrapClaimsPositionDeclarationType> getPosition() {
                // The list is created lazily and is never null. Position is optional here, so an
                // empty list is allowed.
                if (position == null) {
                    position = new ArrayList<>();
                }
                return this.position;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "clientRegId", "fullName", "shortName", "ul", "fl"
        })
        public static class Notifier implements Locatable {

            @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String clientRegId;
            @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String fullName;
            @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String shortName;
            @XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected UL ul;
            @XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected FL fl;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the clientRegId property.
             *
             * @return possible object is {@link String }
             */
            public String getClientRegId() {
                return clientRegId;
            }

            /**
             * Sets the value of the clientRegId property.
             *
             * @param value allowed object is {@link String }
             */
            public void setClientRegId(String value) {
                this.clientRegId = value;
            }

            /**
             * Gets the value of the fullName property.
             *
             * @return possible object is {@link String }
             */
            public String getFullName() {
                return fullName;
            }

            /**
             * Sets the value of the fullName property.
             *
             * @param value allowed object is {@link String }
             */
            public void setFullName(String value) {
                this.fullName = value;
            }

            /**
             * Gets the value of the shortName property.
             *
             * @return possible object is {@link String }
             */
            public String getShortName() {
                return shortName;
            }

            /**
             * Sets the value of the shortName property.
             *
             * @param value allowed object is {@link String }
             */
            public void setShortName(String value) {
                this.shortName = value;
            }

            /**
             * Gets the value of the ul property.
             *
             * @return possible object is {@link UL }
             */
            public UL getUL() {
                return ul;
            }

            /**
             * Sets the value of the ul property.
             *
             * @param value allowed object is {@link UL }
             */
            public void setUL(UL value) {
                this.ul = value;
            }

            /**
             * Gets the value of the fl property.
             *
             * @return possible object is {@link FL }
             */
            public FL getFL() {
                return fl;
            }

            /**
             * Sets the value of the fl property.
             *
             * @param value allowed object is {@link FL }
             */
            public void setFL(FL value) {
                this.fl = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class FL implements Locatable {

                @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String fullName;
                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String inn;
                // This element has no name attribute, so JAXB takes the XML element name from the
                // field and writes it as lowercase "address". That differs from the capitalised
                // names of its siblings, and renaming the field renames the element on the wire.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the fullName property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getFullName() {
                    return fullName;
                }

                /**
                 * Sets the value of the fullName property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setFullName(String value) {
                    this.fullName = value;
                }

                /**
                 * Gets the value of the inn property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getINN() {
                    return inn;
                }

                /**
                 * Sets the value of the inn property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setINN(String value) {
                    this.inn = value;
                }

                /**
                 * Gets the value of the address property.
                 *
                 * @return possible object is {@link Address }
                 */
                public Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 *
                 * @param value allowed object is {@link Address }
                 */
                public void setAddress(Address value) {
                    this.address = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Address implements Locatable {

                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    public Locator sourceLocation() {
                        return locator;
                    }

                    public void setSourceLocation(Locator newLocator) {
                        locator = newLocator;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class UL implements Locatable {

                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String inn;
                @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String kpp;
                // This element has no name attribute, so JAXB derives the element name "address"
                // from the field name. Renaming the field changes the XML.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the inn property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getINN() {
                    return inn;
                }

                /**
                 * Sets the value of the inn property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setINN(String value) {
                    this.inn = value;
                }

                /**
                 * Gets the value of the kpp property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getKPP() {
                    return kpp;
                }

                /**
                 * Sets the value of the kpp property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setKPP(String value) {
                    this.kpp = value;
                }

                /**
                 * Gets the value of the address property.
                 *
                 * @return possible object is {@link Address }
                 */
                public Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 *
                 * @param value allowed object is {@link Address }
                 */
                public void setAddress(Address value) {
                    this.address = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Address implements Locatable {

                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setDescription(String value) {
                        this.description = value;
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


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "clientRegId", "fullName", "shortName", "ul", "fl", "fo"
        })
        public static class Producer implements Locatable {

            @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String clientRegId;
            @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String fullName;
            @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected String shortName;
            @XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected UL ul;
            @XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected FL fl;
            @XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected FO fo;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the clientRegId property.
             *
             * @return possible object is {@link String }
             */
            public String getClientRegId() {
                return clientRegId;
            }

            /**
             * Sets the value of the clientRegId property.
             *
             * @param value allowed object is {@link String }
             */
            public void setClientRegId(String value) {
                this.clientRegId = value;
            }

            /**
             * Gets the value of the fullName property.
             *
             * @return possible object is {@link String }
             */
            public String getFullName() {
                return fullName;
            }

            /**
             * Sets the value of the fullName property.
             *
             * @param value allowed object is {@link String }
             */
            public void setFullName(String value) {
                this.fullName = value;
            }

            /**
             * Gets the value of the shortName property.
             *
             * @return possible object is {@link String }
             */
            public String getShortName() {
                return shortName;
            }

            /**
             * Sets the value of the shortName property.
             *
             * @param value allowed object is {@link String }
             */
            public void setShortName(String value) {
                this.shortName = value;
            }

            /**
             * Gets the value of the ul property.
             *
             * @return possible object is {@link UL }
             */
            public UL getUL() {
                return ul;
            }

            /**
             * Sets the value of the ul property.
             *
             * @param value allowed object is {@link UL }
             */
            public void setUL(UL value) {
                this.ul = value;
            }

            /**
             * Gets the value of the fl property.
             *
             * @return possible object is {@link FL }
             */
            public FL getFL() {
                return fl;
            }

            /**
             * Sets the value of the fl property.
             *
             * @param value allowed object is {@link FL }
             */
            public void setFL(FL value) {
                this.fl = value;
            }

            /**
             * Gets the value of the fo property.
             *
             * @return possible object is {@link FO }
             */
            public FO getFO() {
                return fo;
            }

            /**
             * Sets the value of the fo property.
             *
             * @param value allowed object is {@link FO }
             */
            public void setFO(FO value) {
                this.fo = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class FL implements Locatable {

                @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String fullName;
                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String inn;
                // This element has no name attribute, so the XML element is called "address" after
                // the field. A field rename changes the wire format.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the fullName property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getFullName() {
                    return fullName;
                }

                /**
                 * Sets the value of the fullName property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setFullName(String value) {
                    this.fullName = value;
                }

                /**
                 * Gets the value of the inn property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getINN() {
                    return inn;
                }

                /**
                 * Sets the value of the inn property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setINN(String value) {
                    this.inn = value;
                }

                /**
                 * Gets the value of the address property.
                 *
                 * @return possible object is {@link Address }
                 */
                public Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 *
                 * @param value allowed object is {@link Address }
                 */
                public void setAddress(Address value) {
                    this.address = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Address implements Locatable {

                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    public Locator sourceLocation() {
                        return locator;
                    }

                    public void setSourceLocation(Locator newLocator) {
                        locator = newLocator;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class FO implements Locatable {

                // This element has no name attribute, so the element name "address" comes from the
                // field. Keep the field name as it is, or the XML changes.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the address property.
                 *
                 * @return possible object is {@link Address }
                 */
                public Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 *
                 * @param value allowed object is {@link Address }
                 */
                public void setAddress(Address value) {
                    this.address = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Address implements Locatable {

                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String country;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the description property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    public Locator sourceLocation() {
                        return locator;
                    }

                    public void setSourceLocation(Locator newLocator) {
                        locator = newLocator;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class UL implements Locatable {

                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String inn;
                @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String kpp;
                // This element has no name attribute, so JAXB names the element "address" after
                // the field. Renaming the field breaks matching with incoming and outgoing
                // documents.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the inn property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getINN() {
                    return inn;
                }

                /**
                 * Sets the value of the inn property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setINN(String value) {
                    this.inn = value;
                }

                /**
                 * Gets the value of the kpp property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getKPP() {
                    return kpp;
                }

                /**
                 * Sets the value of the kpp property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setKPP(String value) {
                    this.kpp = value;
                }

                /**
                 * Gets the value of the address property.
                 *
                 * @return possible object is {@link Address }
                 */
                public Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 *
                 * @param value allowed object is {@link Address }
                 */
                public void setAddress(Address value) {
                    this.address = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Address implements Locatable {

                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     *
                     * @return possible object is {@link String }
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     *
                     * @param value allowed object is {@link String }
                     */
                    public void setDescription(String value) {
                        this.description = value;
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


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class StorageHumidity implements Locatable {

            // Min and max are set independently, with no ordering check between them.
            @XmlElement(name = "StorageHumidityMin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal storageHumidityMin;
            @XmlElement(name = "StorageHumidityMax", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal storageHumidityMax;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the storageHumidityMin property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getStorageHumidityMin() {
                return storageHumidityMin;
            }

            /**
             * Sets the value of the storageHumidityMin property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setStorageHumidityMin(BigDecimal value) {
                this.storageHumidityMin = value;
            }

            /**
             * Gets the value of the storageHumidityMax property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getStorageHumidityMax() {
                return storageHumidityMax;
            }

            /**
             * Sets the value of the storageHumidityMax property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setStorageHumidityMax(BigDecimal value) {
                this.storageHumidityMax = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class StorageTemperature implements Locatable {

            // Min and max are set independently, with no ordering check. BigDecimal keeps the
            // scale of the parsed text.
            @XmlElement(name = "StorageTemperatureMin", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal storageTemperatureMin;
            @XmlElement(name = "StorageTemperatureMax", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
            protected BigDecimal storageTemperatureMax;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the storageTemperatureMin property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getStorageTemperatureMin() {
                return storageTemperatureMin;
            }

            /**
             * Sets the value of the storageTemperatureMin property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setStorageTemperatureMin(BigDecimal value) {
                this.storageTemperatureMin = value;
            }

            /**
             * Gets the value of the storageTemperatureMax property.
             *
             * @return possible object is {@link BigDecimal }
             */
            public BigDecimal getStorageTemperatureMax() {
                return storageTemperatureMax;
            }

            /**
             * Sets the value of the storageTemperatureMax property.
             *
             * @param value allowed object is {@link BigDecimal }
             */
            public void setStorageTemperatureMax(BigDecimal value) {
                this.storageTemperatureMax = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "techRegl", "techStandard"
        })
        public static class TechReglStandard implements Locatable {

            @XmlElement(name = "TechRegl", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected TechRegl techRegl;
            @XmlElement(name = "TechStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
            protected TechStandard techStandard;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the techRegl property.
             *
             * @return possible object is {@link TechRegl }
             */
            public TechRegl getTechRegl() {
                return techRegl;
            }

            /**
             * Sets the value of the techRegl property.
             *
             * @param value allowed object is {@link TechRegl }
             */
            public void setTechRegl(TechRegl value) {
                this.techRegl = value;
            }

            /**
             * Gets the value of the techStandard property.
             *
             * @return possible object is {@link TechStandard }
             */
            public TechStandard getTechStandard() {
                return techStandard;
            }

            /**
             * Sets the value of the techStandard property.
             *
             * @param value allowed object is {@link TechStandard }
             */
            public void setTechStandard(TechStandard value) {
                this.techStandard = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class TechRegl implements Locatable {

                @XmlElement(name = "TechReglNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String techReglNumber;
                @XmlElement(name = "TechReglName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String techReglName;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the techReglNumber property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getTechReglNumber() {
                    return techReglNumber;
                }

                /**
                 * Sets the value of the techReglNumber property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setTechReglNumber(String value) {
                    this.techReglNumber = value;
                }

                /**
                 * Gets the value of the techReglName property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getTechReglName() {
                    return techReglName;
                }

                /**
                 * Sets the value of the techReglName property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setTechReglName(String value) {
                    this.techReglName = value;
                }

                public Locator sourceLocation() {
                    return locator;
                }

                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class TechStandard implements Locatable {

                @XmlElement(name = "StandardNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String standardNumber;
                @XmlElement(name = "StandardName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
                protected String standardName;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the standardNumber property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getStandardNumber() {
                    return standardNumber;
                }

                /**
                 * Sets the value of the standardNumber property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setStandardNumber(String value) {
                    this.standardNumber = value;
                }

                /**
                 * Gets the value of the standardName property.
                 *
                 * @return possible object is {@link String }
                 */
                public String getStandardName() {
                    return standardName;
                }

                /**
                 * Sets the value of the standardName property.
                 *
                 * @param value allowed object is {@link String }
                 */
                public void setStandardName(String value) {
                    this.standardName = value;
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

}
