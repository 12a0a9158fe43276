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
 * Обобщающий тип
 * 
 * <p>Java class for RecheckNotificationsFSMType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RecheckNotificationsFSMType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}Identity" minOccurs="0"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}Header"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecheckNotificationsFSMType", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", propOrder = {
    "identity",
    "header"
})
public class RecheckNotificationsFSMType
    implements Locatable
{

    // The schema gives Identity minOccurs="0", so null is valid and leaves the element out. The
    // propOrder above keeps Identity before Header, as the xs:sequence requires.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM")
    protected String identity;
    // Header is required. Marshalling an instance with a null header yields a document that fails
    // schema validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true)
    protected RecheckNotificationsFSMType.Header header;
    // Holds the source position when the unmarshaller supplies one. It is never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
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
     *     {@link RecheckNotificationsFSMType.Header }
     *     
     */
    public RecheckNotificationsFSMType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecheckNotificationsFSMType.Header }
     *     
     */
    public void setHeader(RecheckNotificationsFSMType.Header value) {
        this.header = value;
    }

    // Returns null when no location was recorded.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}DateNotification"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}NUMBER"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}Date"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}RequestFSM"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}Declarer"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RecheckNotificationsFSM}Comment"/&gt;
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

        // Adapter2 converts between the xs:date text and java.util.Date. type = String.class tells
        // JAXB the adapter's XML-side type is String.
        @XmlElement(name = "DateNotification", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date dateNotification;
        // The Java field is called number, but the element name is NUMBER, so the accessors are
        // named getNUMBER and setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true)
        protected String number;
        // This is a second, separate date element that uses the same adapter as DateNotification.
        // Do not swap the two fields, because they map to different elements.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true)
        protected String requestFSM;
        // OrgInfoRusClaimIssue is also used in the other notices shown here, so a change to that
        // type affects all of them.
        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true)
        protected OrgInfoRusClaimIssue declarer;
        @XmlElement(name = "Comment", namespace = "http://fsrar.ru/WEGAIS/RecheckNotificationsFSM", required = true)
        protected String comment;
        // Source position for this nested Header element, kept separately from the outer object's
        // locator.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the dateNotification property.
         * 
         */
        public Date getDateNotification() {
            return dateNotification;
        }

        /**
         * Sets the value of the dateNotification property.
         * 
         */
        public void setDateNotification(Date value) {
            this.dateNotification = value;
        }

        /**
         * Gets the value of the number property.
         * 
         */
        public String getNUMBER() {
            return number;
        }

        /**
         * Sets the value of the number property.
         * 
         */
        public void setNUMBER(String value) {
            this.number = value;
        }

        /**
         * Gets the value of the date property.
         * 
         */
        public Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         * 
         */
        public void setDate(Date value) {
            this.date = value;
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
         */
        public String getComment() {
            return comment;
        }

        /**
         * Sets the value of the comment property.
         * 
         */
        public void setComment(String value) {
            this.comment = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
