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
 * Справка об устранении недостатков
 * 
 * <p>Java class for ReferenceOfDeficiencies complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReferenceOfDeficiencies"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}Header"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceOfDeficiencies", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", propOrder = {
    "header"
})
public class ReferenceOfDeficiencies
    implements Locatable
{

    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true)
    protected ReferenceOfDeficiencies.Header header;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link ReferenceOfDeficiencies.Header }
     *     
     */
    public ReferenceOfDeficiencies.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReferenceOfDeficiencies.Header }
     *     
     */
    public void setHeader(ReferenceOfDeficiencies.Header value) {
        this.header = value;
    }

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
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;all&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}ReferenceDate"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}RequestFSM"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}NUMBERIssueFSM"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}DateIssueFSM"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}TerrOrganRAR" minOccurs="0"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}Declarer"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}Comments"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}SignReference" minOccurs="0"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies}SignCertificate" minOccurs="0"/&gt;
     *       &lt;/all&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // Every date field in this Header is converted through Adapter2 and written as xs:date.
        @XmlElement(name = "ReferenceDate", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date referenceDate;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true)
        protected String requestFSM;
        @XmlElement(name = "NUMBERIssueFSM", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true)
        protected String numberIssueFSM;
        @XmlElement(name = "DateIssueFSM", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date dateIssueFSM;
        // TerrOrganRAR has minOccurs="0". A null value omits the element, unlike Declarer, which
        // is required.
        @XmlElement(name = "TerrOrganRAR", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies")
        protected OrgInfoRusClaimIssue terrOrganRAR;
        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true)
        protected OrgInfoRusClaimIssue declarer;
        @XmlElement(name = "Comments", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies", required = true)
        protected String comments;
        // byte[] fields with no adapter are marshalled by JAXB as xs:base64Binary text. Both
        // signature fields are optional and may be null.
        @XmlElement(name = "SignReference", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies")
        protected byte[] signReference;
        // The array is stored and returned by reference. If a caller changes it after calling the
        // setter, the marshalled output changes too.
        @XmlElement(name = "SignCertificate", namespace = "http://fsrar.ru/WEGAIS/ReferenceOfDeficiencies")
        protected byte[] signCertificate;
        // Filled only when the unmarshaller records locations; excluded from XML.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the referenceDate property.
         * 
         */
        public Date getReferenceDate() {
            return referenceDate;
        }

        /**
         * Sets the value of the referenceDate property.
         * 
         */
        public void setReferenceDate(Date value) {
            this.referenceDate = value;
        }

        /**
         * Gets the value of the requestFSM property.
         * 
         */
        public String getRequestFSM() {
            return requestFSM;
        }

        /**
         * Sets the value of the requestFSM property.
         * 
         */
        public void setRequestFSM(String value) {
            this.requestFSM = value;
        }

        /**
         * Gets the value of the numberIssueFSM property.
         * 
         */
        public String getNUMBERIssueFSM() {
            return numberIssueFSM;
        }

        /**
         * Sets the value of the numberIssueFSM property.
         * 
         */
        public void setNUMBERIssueFSM(String value) {
            this.numberIssueFSM = value;
        }

        /**
         * Gets the value of the dateIssueFSM property.
         * 
         */
        public Date getDateIssueFSM() {
            return dateIssueFSM;
        }

        /**
         * Sets the value of the dateIssueFSM property.
         * 
         */
        public void setDateIssueFSM(Date value) {
            this.dateIssueFSM = value;
        }

        /**
         * Gets the value of the terrOrganRAR property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public OrgInfoRusClaimIssue getTerrOrganRAR() {
            return terrOrganRAR;
        }

        /**
         * Sets the value of the terrOrganRAR property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public void setTerrOrganRAR(OrgInfoRusClaimIssue value) {
            this.terrOrganRAR = value;
        }

        /**
         * Gets the value of the declarer property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public OrgInfoRusClaimIssue getDeclarer() {
            return declarer;
        }

        /**
         * Sets the value of the declarer property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public void setDeclarer(OrgInfoRusClaimIssue value) {
            this.declarer = value;
        }

        /**
         * Gets the value of the comments property.
         * 
         */
        public String getComments() {
            return comments;
        }

        /**
         * Sets the value of the comments property.
         * 
         */
        public void setComments(String value) {
            this.comments = value;
        }

        /**
         * Gets the value of the signReference property.
         * 
         * @return
         *     possible object is
         *     byte[]
         */
        public byte[] getSignReference() {
            // Returns the internal array itself rather than a copy, so writing into it alters this
            // object.
            return signReference;
        }

        /**
         * Sets the value of the signReference property.
         * 
         * @param value
         *     allowed object is
         *     byte[]
         */
        public void setSignReference(byte[] value) {
            this.signReference = value;
        }

        /**
         * Gets the value of the signCertificate property.
         * 
         * @return
         *     possible object is
         *     byte[]
         */
        public byte[] getSignCertificate() {
            return signCertificate;
        }

        /**
         * Sets the value of the signCertificate property.
         * 
         * @param value
         *     allowed object is
         *     byte[]
         */
        public void setSignCertificate(byte[] value) {
            this.signCertificate = value;
        }

        // Null unless a location was captured while unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
