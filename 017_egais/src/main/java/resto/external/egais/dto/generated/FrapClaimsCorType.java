package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Binding uses FIELD access, so JAXB reads and writes the fields directly and never calls these
 * getters or setters. Logic added to an accessor is skipped during marshalling and unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FrapClaimsCorType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {
    "nameDoc",
    "header"
})
public class FrapClaimsCorType implements Locatable {

    // The element type is Object, so any value the JAXB context can marshal is accepted here. What
    // unmarshalling puts in this field depends on the runtime, not on this class.
    @XmlElement(name = "NameDoc", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected Object nameDoc;
    // The required flag is only type metadata. The marshaller writes no Header element when this
    // field is null and does not fail unless a schema is set for validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected FrapClaimsCorType.Header header;
    // The runtime fills this field with the parse position when a Locator is available.
    // @XmlTransient keeps it out of the XML, so it is never written back.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the nameDoc property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNameDoc() {
        return nameDoc;
    }

    /**
     * Sets the value of the nameDoc property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNameDoc(Object value) {
        this.nameDoc = value;
    }

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link FrapClaimsCorType.Header }
     *     
     */
    public FrapClaimsCorType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link FrapClaimsCorType.Header }
     *     
     */
    public void setHeader(FrapClaimsCorType.Header value) {
        this.header = value;
    }

    // Locatable hook. It returns whatever position the unmarshaller recorded. It is null for
    // objects built in code, or when no Locator was supplied.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    // The unmarshaller calls this. Code may also overwrite or clear the position, and that only
    // affects error reporting.
    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "regNumber",
        "producer",
        "capacityList",
        "marketSupply",
        "compositionProducts",
        "techReglStandard",
        "additionalDocuments",
        "distinctiveCharacteristics",
        "storageTemperature",
        "storageHumidity",
        "otherStorageCharacteristics",
        "declarationCertificate",
        "trademarkDetails",
        "note",
        "termsTransportation",
        "termsSale",
        "termsDisposal"
    })
    public static class Header implements Locatable {

        // Names in propOrder must match these field names exactly. Renaming a field without
        // updating the list makes the JAXB context fail to build.
        @XmlElement(name = "RegNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
        protected String regNumber;
        // Each list element becomes one Producer element, written in list order. A null or empty
        // list writes none.
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected List<FrapClaimsCorType.Header.Producer> producer;
        // A nested wrapper object, written only when non-null. Its inner CapacityDescr items are
        // held in the wrapper's own list.
        @XmlElement(name = "CapacityList", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.CapacityList capacityList;
        @XmlElement(name = "MarketSupply", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String marketSupply;
        @XmlElement(name = "CompositionProducts", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.CompositionProducts compositionProducts;
        // Like producer, this is a repeated element held as a lazily created list. It has no
        // setter.
        @XmlElement(name = "TechReglStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected List<FrapClaimsCorType.Header.TechReglStandard> techReglStandard;
        @XmlElement(name = "AdditionalDocuments", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.AdditionalDocuments additionalDocuments;
        @XmlElement(name = "DistinctiveCharacteristics", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String distinctiveCharacteristics;
        @XmlElement(name = "StorageTemperature", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.StorageTemperature storageTemperature;
        @XmlElement(name = "StorageHumidity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.StorageHumidity storageHumidity;
        @XmlElement(name = "OtherStorageCharacteristics", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String otherStorageCharacteristics;
        @XmlElement(name = "DeclarationCertificate", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected FrapClaimsCorType.Header.DeclarationCertificate declarationCertificate;
        // Items of a separate top-level generated type, repeated in list order.
        @XmlElement(name = "TrademarkDetails", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected List<FrapClaimsCorTrademarkDetailsType> trademarkDetails;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String note;
        @XmlElement(name = "TermsTransportation", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String termsTransportation;
        @XmlElement(name = "TermsSale", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String termsSale;
        @XmlElement(name = "TermsDisposal", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
        protected String termsDisposal;
        // This source position is tracked for the Header element itself, apart from the position
        // of the enclosing document type.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the regNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRegNumber() {
            return regNumber;
        }

        /**
         * Sets the value of the regNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRegNumber(String value) {
            this.regNumber = value;
        }

        /**
         * Gets the value of the producer property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the producer property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProducer().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FrapClaimsCorType.Header.Producer }
         * 
         * 
         */
        public List<FrapClaimsCorType.Header.Producer> getProducer() {
            // The list is created on first access, so this getter never returns null. The field
            // stays null until this getter runs or the unmarshaller fills it.
            if (producer == null) {
                // An empty list created here marshals to no elements, the same as leaving the
                // field null.
                producer = new ArrayList<FrapClaimsCorType.Header.Producer>();
            }
            // This is the live field, not a copy. Callers change the document by adding to or
            // removing from it, since there is no setter.
            return this.producer;
        }

        /**
         * Gets the value of the capacityList property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.CapacityList }
         *     
         */
        public FrapClaimsCorType.Header.CapacityList getCapacityList() {
            return capacityList;
        }

        /**
         * Sets the value of the capacityList property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.CapacityList }
         *     
         */
        public void setCapacityList(FrapClaimsCorType.Header.CapacityList value) {
            this.capacityList = value;
        }

        /**
         * Gets the value of the marketSupply property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMarketSupply() {
            return marketSupply;
        }

        /**
         * Sets the value of the marketSupply property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMarketSupply(String value) {
            this.marketSupply = value;
        }

        /**
         * Gets the value of the compositionProducts property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.CompositionProducts }
         *     
         */
        public FrapClaimsCorType.Header.CompositionProducts getCompositionProducts() {
            return compositionProducts;
        }

        /**
         * Sets the value of the compositionProducts property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.CompositionProducts }
         *     
         */
        public void setCompositionProducts(FrapClaimsCorType.Header.CompositionProducts value) {
            this.compositionProducts = value;
        }

        /**
         * Gets the value of the techReglStandard property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the techReglStandard property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTechReglStandard().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FrapClaimsCorType.Header.TechReglStandard }
         * 
         * 
         */
        public List<FrapClaimsCorType.Header.TechReglStandard> getTechReglStandard() {
            // The same lazy creation as getProducer. Never null after this call.
            if (techReglStandard == null) {
                techReglStandard = new ArrayList<FrapClaimsCorType.Header.TechReglStandard>();
            }
            // The live list, so changes go straight into the document.
            return this.techReglStandard;
        }

        /**
         * Gets the value of the additionalDocuments property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.AdditionalDocuments }
         *     
         */
        public FrapClaimsCorType.Header.AdditionalDocuments getAdditionalDocuments() {
            return additionalDocuments;
        }

        /**
         * Sets the value of the additionalDocuments property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.AdditionalDocuments }
         *     
         */
        public void setAdditionalDocuments(FrapClaimsCorType.Header.AdditionalDocuments value) {
            this.additionalDocuments = value;
        }

        /**
         * Gets the value of the distinctiveCharacteristics property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDistinctiveCharacteristics() {
            return distinctiveCharacteristics;
        }

        /**
         * Sets the value of the distinctiveCharacteristics property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDistinctiveCharacteristics(String value) {
            this.distinctiveCharacteristics = value;
        }

        /**
         * Gets the value of the storageTemperature property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.StorageTemperature }
         *     
         */
        public FrapClaimsCorType.Header.StorageTemperature getStorageTemperature() {
            return storageTemperature;
        }

        /**
         * Sets the value of the storageTemperature property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.StorageTemperature }
         *     
         */
        public void setStorageTemperature(FrapClaimsCorType.Header.StorageTemperature value) {
            this.storageTemperature = value;
        }

        /**
         * Gets the value of the storageHumidity property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.StorageHumidity }
         *     
         */
        public FrapClaimsCorType.Header.StorageHumidity getStorageHumidity() {
            return storageHumidity;
        }

        /**
         * Sets the value of the storageHumidity property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.StorageHumidity }
         *     
         */
        public void setStorageHumidity(FrapClaimsCorType.Header.StorageHumidity value) {
            this.storageHumidity = value;
        }

        /**
         * Gets the value of the otherStorageCharacteristics property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOtherStorageCharacteristics() {
            return otherStorageCharacteristics;
        }

        /**
         * Sets the value of the otherStorageCharacteristics property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOtherStorageCharacteristics(String value) {
            this.otherStorageCharacteristics = value;
        }

        /**
         * Gets the value of the declarationCertificate property.
         * 
         * @return
         *     possible object is
         *     {@link FrapClaimsCorType.Header.DeclarationCertificate }
         *     
         */
        public FrapClaimsCorType.Header.DeclarationCertificate getDeclarationCertificate() {
            return declarationCertificate;
        }

        /**
         * Sets the value of the declarationCertificate property.
         * 
         * @param value
         *     allowed object is
         *     {@link FrapClaimsCorType.Header.DeclarationCertificate }
         *     
         */
        public void setDeclarationCertificate(FrapClaimsCorType.Header.DeclarationCertificate value) {
            this.declarationCertificate = value;
        }

        /**
         * Gets the value of the trademarkDetails property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the trademarkDetails property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTrademarkDetails().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FrapClaimsCorTrademarkDetailsType }
         * 
         * 
         */
        public List<FrapClaimsCorTrademarkDetailsType> getTrademarkDetails() {
            // The same lazy creation as the other list getters. Never null after this call.
            if (trademarkDetails == null) {
                trademarkDetails = new ArrayList<FrapClaimsCorTrademarkDetailsType>();
            }
            // The live list, so changes go straight into the document.
            return this.trademarkDetails;
        }

        /**
         * Gets the value of the note property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNote() {
            return note;
        }

        /**
         * Sets the value of the note property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNote(String value) {
            this.note = value;
        }

        /**
         * Gets the value of the termsTransportation property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTermsTransportation() {
            return termsTransportation;
        }

        /**
         * Sets the value of the termsTransportation property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTermsTransportation(String value) {
            this.termsTransportation = value;
        }

        /**
         * Gets the value of the termsSale property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTermsSale() {
            return termsSale;
        }

        /**
         * Sets the value of the termsSale property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTermsSale(String value) {
            this.termsSale = value;
        }

        /**
         * Gets the value of the termsDisposal property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTermsDisposal() {
            return termsDisposal;
        }

        /**
         * Sets the value of the termsDisposal property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTermsDisposal(String value) {
            this.termsDisposal = value;
        }

        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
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

            // Each item is written as a Position element, in list order. An empty wrapper writes
            // the AdditionalDocuments element with no children.
            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected List<FrapClaimsCorPositionAdditionalDocumentsType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsCorPositionAdditionalDocumentsType }
             * 
             * 
             */
            public List<FrapClaimsCorPositionAdditionalDocumentsType> getPosition() {
                // Created on first access. Never null after this call.
                if (position == null) {
                    position = new ArrayList<FrapClaimsCorPositionAdditionalDocumentsType>();
                }
                // The live list. There is no setter.
                return this.position;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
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

            // The required flag is not enforced when marshalling. An empty or null list writes an
            // empty CapacityList unless a schema validates the output.
            @XmlElement(name = "CapacityDescr", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected List<FrapClaimsCorCapacityType> capacityDescr;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the capacityDescr property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the capacityDescr property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCapacityDescr().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsCorCapacityType }
             * 
             * 
             */
            public List<FrapClaimsCorCapacityType> getCapacityDescr() {
                // Created on first access. Never null after this call.
                if (capacityDescr == null) {
                    capacityDescr = new ArrayList<FrapClaimsCorCapacityType>();
                }
                // The live list. There is no setter.
                return this.capacityDescr;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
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

            // This Position element shares its name and namespace with the one in
            // AdditionalDocuments. It binds to a different item type because it sits inside a
            // different wrapper.
            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected List<FrapClaimsCorPositionCompositionProductsType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsCorPositionCompositionProductsType }
             * 
             * 
             */
            public List<FrapClaimsCorPositionCompositionProductsType> getPosition() {
                // Created on first access. Never null after this call.
                if (position == null) {
                    position = new ArrayList<FrapClaimsCorPositionCompositionProductsType>();
                }
                // The live list. There is no setter.
                return this.position;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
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

            // Another Position element with its own item type, scoped to DeclarationCertificate.
            @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected List<FrapClaimsCorPositionDeclarationType> position;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the position property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the position property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPosition().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FrapClaimsCorPositionDeclarationType }
             * 
             * 
             */
            public List<FrapClaimsCorPositionDeclarationType> getPosition() {
                // Created on first access. Never null after this call.
                if (position == null) {
                    position = new ArrayList<FrapClaimsCorPositionDeclarationType>();
                }
                // The live list. There is no setter.
                return this.position;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientRegId",
            "fullName",
            "shortName",
            "ul",
            "fl",
            "fo"
        })
        public static class Producer implements Locatable {

            // The three name and ID fields are marked required but are not checked when set or
            // marshalled.
            @XmlElement(name = "ClientRegId", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String clientRegId;
            @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String fullName;
            @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
            protected String shortName;
            // UL, FL and FO are all optional here. Nothing in this class stops more than one of
            // them being set, and every non-null one is written.
            @XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected FrapClaimsCorType.Header.Producer.UL ul;
            @XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected FrapClaimsCorType.Header.Producer.FL fl;
            @XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected FrapClaimsCorType.Header.Producer.FO fo;
            // The position of this Producer entry, separate for each list item.
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the clientRegId property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getClientRegId() {
                return clientRegId;
            }

            /**
             * Sets the value of the clientRegId property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setClientRegId(String value) {
                this.clientRegId = value;
            }

            /**
             * Gets the value of the fullName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFullName() {
                return fullName;
            }

            /**
             * Sets the value of the fullName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFullName(String value) {
                this.fullName = value;
            }

            /**
             * Gets the value of the shortName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getShortName() {
                return shortName;
            }

            /**
             * Sets the value of the shortName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setShortName(String value) {
                this.shortName = value;
            }

            /**
             * Gets the value of the ul property.
             * 
             * @return
             *     possible object is
             *     {@link FrapClaimsCorType.Header.Producer.UL }
             *     
             */
            public FrapClaimsCorType.Header.Producer.UL getUL() {
                return ul;
            }

            /**
             * Sets the value of the ul property.
             * 
             * @param value
             *     allowed object is
             *     {@link FrapClaimsCorType.Header.Producer.UL }
             *     
             */
            public void setUL(FrapClaimsCorType.Header.Producer.UL value) {
                this.ul = value;
            }

            /**
             * Gets the value of the fl property.
             * 
             * @return
             *     possible object is
             *     {@link FrapClaimsCorType.Header.Producer.FL }
             *     
             */
            public FrapClaimsCorType.Header.Producer.FL getFL() {
                return fl;
            }

            /**
             * Sets the value of the fl property.
             * 
             * @param value
             *     allowed object is
             *     {@link FrapClaimsCorType.Header.Producer.FL }
             *     
             */
            public void setFL(FrapClaimsCorType.Header.Producer.FL value) {
                this.fl = value;
            }

            /**
             * Gets the value of the fo property.
             * 
             * @return
             *     possible object is
             *     {@link FrapClaimsCorType.Header.Producer.FO }
             *     
             */
            public FrapClaimsCorType.Header.Producer.FO getFO() {
                return fo;
            }

            /**
             * Sets the value of the fo property.
             * 
             * @param value
             *     allowed object is
             *     {@link FrapClaimsCorType.Header.Producer.FO }
             *     
             */
            public void setFO(FrapClaimsCorType.Header.Producer.FO value) {
                this.fo = value;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {

            })
            public static class FL implements Locatable {

                // The empty propOrder in this type's @XmlType means its children have no fixed
                // order. Element order in the output is not part of the contract.
                @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String fullName;
                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String inn;
                // No name is given, so the element name defaults to the field name "address".
                // Renaming this field renames the XML element.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected FrapClaimsCorType.Header.Producer.FL.Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the fullName property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getFullName() {
                    return fullName;
                }

                /**
                 * Sets the value of the fullName property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setFullName(String value) {
                    this.fullName = value;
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
                 * Gets the value of the address property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link FrapClaimsCorType.Header.Producer.FL.Address }
                 *     
                 */
                public FrapClaimsCorType.Header.Producer.FL.Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link FrapClaimsCorType.Header.Producer.FL.Address }
                 *     
                 */
                public void setAddress(FrapClaimsCorType.Header.Producer.FL.Address value) {
                    this.address = value;
                }

                @Override
                public Locator sourceLocation() {
                    return locator;
                }

                @Override
                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {

                })
                public static class Address implements Locatable {

                    // This Address type is nested in FL. It is distinct from the FO and UL Address
                    // classes even though its fields match UL's.
                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    @Override
                    public Locator sourceLocation() {
                        return locator;
                    }

                    @Override
                    public void setSourceLocation(Locator newLocator) {
                        locator = newLocator;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {

            })
            public static class FO implements Locatable {

                // No name is given, so the element name comes from the field name "address".
                // Renaming the field changes the XML.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected FrapClaimsCorType.Header.Producer.FO.Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the address property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link FrapClaimsCorType.Header.Producer.FO.Address }
                 *     
                 */
                public FrapClaimsCorType.Header.Producer.FO.Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link FrapClaimsCorType.Header.Producer.FO.Address }
                 *     
                 */
                public void setAddress(FrapClaimsCorType.Header.Producer.FO.Address value) {
                    this.address = value;
                }

                @Override
                public Locator sourceLocation() {
                    return locator;
                }

                @Override
                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {

                })
                public static class Address implements Locatable {

                    // This Address has Country and Description only, with no RegionCode, unlike
                    // the FL and UL variants.
                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String country;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the description property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    @Override
                    public Locator sourceLocation() {
                        return locator;
                    }

                    @Override
                    public void setSourceLocation(Locator newLocator) {
                        locator = newLocator;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {

            })
            public static class UL implements Locatable {

                // INN and KPP are kept as String, so leading zeros and formatting are kept exactly
                // as read.
                @XmlElement(name = "INN", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String inn;
                @XmlElement(name = "KPP", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String kpp;
                // No name is given, so the element name comes from the field name "address".
                // Renaming the field changes the XML.
                @XmlElement(namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected FrapClaimsCorType.Header.Producer.UL.Address address;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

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
                 * Gets the value of the address property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link FrapClaimsCorType.Header.Producer.UL.Address }
                 *     
                 */
                public FrapClaimsCorType.Header.Producer.UL.Address getAddress() {
                    return address;
                }

                /**
                 * Sets the value of the address property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link FrapClaimsCorType.Header.Producer.UL.Address }
                 *     
                 */
                public void setAddress(FrapClaimsCorType.Header.Producer.UL.Address value) {
                    this.address = value;
                }

                @Override
                public Locator sourceLocation() {
                    return locator;
                }

                @Override
                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {

                })
                public static class Address implements Locatable {

                    // The UL-specific Address type. It has the same three fields as FL's, but it
                    // is a separate class and the two cannot be swapped.
                    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String country;
                    @XmlElement(name = "RegionCode", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String regionCode;
                    @XmlElement(name = "Description", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                    protected String description;
                    @XmlLocation
                    @XmlTransient
                    protected Locator locator;

                    /**
                     * Gets the value of the country property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getCountry() {
                        return country;
                    }

                    /**
                     * Sets the value of the country property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setCountry(String value) {
                        this.country = value;
                    }

                    /**
                     * Gets the value of the regionCode property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getRegionCode() {
                        return regionCode;
                    }

                    /**
                     * Sets the value of the regionCode property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setRegionCode(String value) {
                        this.regionCode = value;
                    }

                    /**
                     * Gets the value of the description property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getDescription() {
                        return description;
                    }

                    /**
                     * Sets the value of the description property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setDescription(String value) {
                        this.description = value;
                    }

                    @Override
                    public Locator sourceLocation() {
                        return locator;
                    }

                    @Override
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

        })
        public static class StorageHumidity implements Locatable {

            // Both bounds are optional and stored as BigDecimal, so exact decimal text survives a
            // round trip. Nothing checks that the minimum is not above the maximum.
            @XmlElement(name = "StorageHumidityMin", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected BigDecimal storageHumidityMin;
            @XmlElement(name = "StorageHumidityMax", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected BigDecimal storageHumidityMax;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the storageHumidityMin property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getStorageHumidityMin() {
                return storageHumidityMin;
            }

            /**
             * Sets the value of the storageHumidityMin property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setStorageHumidityMin(BigDecimal value) {
                this.storageHumidityMin = value;
            }

            /**
             * Gets the value of the storageHumidityMax property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getStorageHumidityMax() {
                return storageHumidityMax;
            }

            /**
             * Sets the value of the storageHumidityMax property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setStorageHumidityMax(BigDecimal value) {
                this.storageHumidityMax = value;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class StorageTemperature implements Locatable {

            // Both bounds are optional, and either may be null on its own. No ordering between
            // them is enforced.
            @XmlElement(name = "StorageTemperatureMin", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected BigDecimal storageTemperatureMin;
            @XmlElement(name = "StorageTemperatureMax", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected BigDecimal storageTemperatureMax;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the storageTemperatureMin property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getStorageTemperatureMin() {
                return storageTemperatureMin;
            }

            /**
             * Sets the value of the storageTemperatureMin property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setStorageTemperatureMin(BigDecimal value) {
                this.storageTemperatureMin = value;
            }

            /**
             * Gets the value of the storageTemperatureMax property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getStorageTemperatureMax() {
                return storageTemperatureMax;
            }

            /**
             * Sets the value of the storageTemperatureMax property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setStorageTemperatureMax(BigDecimal value) {
                this.storageTemperatureMax = value;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "techRegl",
            "techStandard"
        })
        public static class TechReglStandard implements Locatable {

            // Both children are optional. propOrder fixes TechRegl before TechStandard when both
            // are written.
            @XmlElement(name = "TechRegl", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected FrapClaimsCorType.Header.TechReglStandard.TechRegl techRegl;
            @XmlElement(name = "TechStandard", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
            protected FrapClaimsCorType.Header.TechReglStandard.TechStandard techStandard;
            @XmlLocation
            @XmlTransient
            protected Locator locator;

            /**
             * Gets the value of the techRegl property.
             * 
             * @return
             *     possible object is
             *     {@link FrapClaimsCorType.Header.TechReglStandard.TechRegl }
             *     
             */
            public FrapClaimsCorType.Header.TechReglStandard.TechRegl getTechRegl() {
                return techRegl;
            }

            /**
             * Sets the value of the techRegl property.
             * 
             * @param value
             *     allowed object is
             *     {@link FrapClaimsCorType.Header.TechReglStandard.TechRegl }
             *     
             */
            public void setTechRegl(FrapClaimsCorType.Header.TechReglStandard.TechRegl value) {
                this.techRegl = value;
            }

            /**
             * Gets the value of the techStandard property.
             * 
             * @return
             *     possible object is
             *     {@link FrapClaimsCorType.Header.TechReglStandard.TechStandard }
             *     
             */
            public FrapClaimsCorType.Header.TechReglStandard.TechStandard getTechStandard() {
                return techStandard;
            }

            /**
             * Sets the value of the techStandard property.
             * 
             * @param value
             *     allowed object is
             *     {@link FrapClaimsCorType.Header.TechReglStandard.TechStandard }
             *     
             */
            public void setTechStandard(FrapClaimsCorType.Header.TechReglStandard.TechStandard value) {
                this.techStandard = value;
            }

            @Override
            public Locator sourceLocation() {
                return locator;
            }

            @Override
            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {

            })
            public static class TechRegl implements Locatable {

                // The number is kept as a String, so any formatting in the source text is
                // preserved.
                @XmlElement(name = "TechReglNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String techReglNumber;
                @XmlElement(name = "TechReglName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String techReglName;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the techReglNumber property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getTechReglNumber() {
                    return techReglNumber;
                }

                /**
                 * Sets the value of the techReglNumber property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setTechReglNumber(String value) {
                    this.techReglNumber = value;
                }

                /**
                 * Gets the value of the techReglName property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getTechReglName() {
                    return techReglName;
                }

                /**
                 * Sets the value of the techReglName property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setTechReglName(String value) {
                    this.techReglName = value;
                }

                @Override
                public Locator sourceLocation() {
                    return locator;
                }

                @Override
                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {

            })
            public static class TechStandard implements Locatable {

                // StandardNumber is kept as a String, so formatting is preserved exactly as read.
                @XmlElement(name = "StandardNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String standardNumber;
                @XmlElement(name = "StandardName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
                protected String standardName;
                @XmlLocation
                @XmlTransient
                protected Locator locator;

                /**
                 * Gets the value of the standardNumber property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getStandardNumber() {
                    return standardNumber;
                }

                /**
                 * Sets the value of the standardNumber property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setStandardNumber(String value) {
                    this.standardNumber = value;
                }

                /**
                 * Gets the value of the standardName property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getStandardName() {
                    return standardName;
                }

                /**
                 * Sets the value of the standardName property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setStandardName(String value) {
                    this.standardName = value;
                }

                @Override
                public Locator sourceLocation() {
                    return locator;
                }

                @Override
                public void setSourceLocation(Locator newLocator) {
                    locator = newLocator;
                }

            }

        }

    }

}
