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
 * Bound by field access, so JAXB reads and writes the protected fields directly and setters are
 * bypassed during unmarshalling; propOrder fixes Identity before Header on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReturnNotificationsFSMType", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", propOrder = {
    "identity",
    "header"
})
public class ReturnNotificationsFSMType
    implements Locatable
{

    // Optional element; stays null when the document has no Identity, so callers must check before
    // use.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM")
    protected String identity;
    // Marked required, but JAXB does not enforce this on unmarshal unless schema validation is
    // enabled, so a missing Header still yields null here.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
    protected Header header;
    // Filled by the JAXB runtime with the parse position of this element; transient so it is never
    // written back out as XML.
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

    // Returns null for objects built in code rather than unmarshalled, since only the runtime sets
    // the locator.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the runtime during unmarshalling; any locator set here is not serialized.
    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // The empty propOrder lets these children appear in any order, matching an all-group
        // rather than a sequence.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
        protected String number;
        // Stored as Date but declared as String on the wire; Adapter2 converts between the two, so
        // the XML text format depends on that adapter.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "RequestNUMBER", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
        protected String requestNUMBER;
        // Same Adapter2 conversion as Date; a value the adapter cannot parse surfaces as an
        // unmarshalling error or null, depending on the adapter.
        @XmlElement(name = "RequestDate", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date requestDate;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
        protected String requestFSM;
        // Nested complex element; null when absent since required is not enforced without
        // validation.
        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
        protected OrgInfoRusClaimIssue declarer;
        @XmlElement(name = "Comment", namespace = "http://fsrar.ru/WEGAIS/ReturnNotificationsFSM", required = true)
        protected String comment;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the number property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNUMBER() {
            return number;
        }

        /**
         * Sets the value of the number property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNUMBER(String value) {
            this.number = value;
        }

        /**
         * Gets the value of the date property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setDate(Date value) {
            this.date = value;
        }

        /**
         * Gets the value of the requestNUMBER property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRequestNUMBER() {
            return requestNUMBER;
        }

        /**
         * Sets the value of the requestNUMBER property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRequestNUMBER(String value) {
            this.requestNUMBER = value;
        }

        /**
         * Gets the value of the requestDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getRequestDate() {
            return requestDate;
        }

        /**
         * Sets the value of the requestDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setRequestDate(Date value) {
            this.requestDate = value;
        }

        /**
         * Gets the value of the requestFSM property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRequestFSM() {
            return requestFSM;
        }

        /**
         * Sets the value of the requestFSM property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRequestFSM(String value) {
            this.requestFSM = value;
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
         * Gets the value of the comment property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getComment() {
            return comment;
        }

        /**
         * Sets the value of the comment property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setComment(String value) {
            this.comment = value;
        }

        // Null unless this Header was produced by unmarshalling.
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
