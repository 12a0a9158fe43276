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
 * <p>Java class for ActCancelOnlineOrderType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ActCancelOnlineOrderType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Header">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;all>
 *                   &lt;element name="Applicant" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfoRusV2"/>
 *                   &lt;element name="OnlineStoreId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="DocID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="CancelNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="CancelDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *                   &lt;element name="CauseCancel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/all>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActCancelOnlineOrderType", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", propOrder = {
    "identity",
    "header"
})
public class ActCancelOnlineOrderType
    implements Locatable
{

    // Optional element; null means Identity is left out of the output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder")
    protected String identity;
    // Required by the schema, but nothing here enforces it; a null header marshals as no Header
    // element.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
    protected Header header;
    // Set by the unmarshaller only; never part of the XML.
    @XmlLocation
    @XmlTransient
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
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link Header }
     *     
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link Header }
     *     
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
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
     *         &lt;element name="Applicant" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfoRusV2"/>
     *         &lt;element name="OnlineStoreId" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="DocID" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="CancelNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="CancelDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
     *         &lt;element name="CauseCancel" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    public static class Header
        implements Locatable
    {

        // The empty propOrder matches the schema's all group, so the child elements of Header may
        // come in any order.
        @XmlElement(name = "Applicant", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
        protected OrgInfoRusV2 applicant;
        @XmlElement(name = "OnlineStoreId", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
        protected String onlineStoreId;
        @XmlElement(name = "DocID", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
        protected String docID;
        @XmlElement(name = "CancelNumber", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
        protected String cancelNumber;
        // Read and written as text via Adapter1 and bound to xs:dateTime; the field type is Date
        // while the XML side is treated as String.
        @XmlElement(name = "CancelDateTime", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date cancelDateTime;
        @XmlElement(name = "CauseCancel", namespace = "http://fsrar.ru/WEGAIS/ActCancelOnlineOrder", required = true)
        protected String causeCancel;
        // Location of this Header in the source document, set only during unmarshalling.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the applicant property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoRusV2 }
         *     
         */
        public OrgInfoRusV2 getApplicant() {
            return applicant;
        }

        /**
         * Sets the value of the applicant property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusV2 }
         *     
         */
        public void setApplicant(OrgInfoRusV2 value) {
            this.applicant = value;
        }

        /**
         * Gets the value of the onlineStoreId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOnlineStoreId() {
            return onlineStoreId;
        }

        /**
         * Sets the value of the onlineStoreId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOnlineStoreId(String value) {
            this.onlineStoreId = value;
        }

        /**
         * Gets the value of the docID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDocID() {
            return docID;
        }

        /**
         * Sets the value of the docID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDocID(String value) {
            this.docID = value;
        }

        /**
         * Gets the value of the cancelNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCancelNumber() {
            return cancelNumber;
        }

        /**
         * Sets the value of the cancelNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCancelNumber(String value) {
            this.cancelNumber = value;
        }

        /**
         * Gets the value of the cancelDateTime property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getCancelDateTime() {
            return cancelDateTime;
        }

        /**
         * Sets the value of the cancelDateTime property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setCancelDateTime(Date value) {
            this.cancelDateTime = value;
        }

        /**
         * Gets the value of the causeCancel property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCauseCancel() {
            return causeCancel;
        }

        /**
         * Sets the value of the causeCancel property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCauseCancel(String value) {
            this.causeCancel = value;
        }

        // Returns null for headers built in code.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
