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
 * Уведомление об отказе о постановке на учет в ЕГАИС
 * 
 * <p>Java class for RejectionNoticeFSMType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RejectionNoticeFSMType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}Identity" minOccurs="0"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}Header"/&gt;
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}Content"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RejectionNoticeFSMType", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class RejectionNoticeFSMType
    implements Locatable
{

    // Identity is optional (minOccurs="0"). The propOrder above enforces the schema sequence
    // Identity, Header, Content.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
    protected RejectionNoticeFSMType.Header header;
    // Content is required and must hold at least one Position, since the schema gives
    // maxOccurs="unbounded" with the default minOccurs of 1.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
    protected RejectionNoticeFSMType.Content content;
    // Holds the source position when it was captured. It is not serialized.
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
     *     {@link RejectionNoticeFSMType.Header }
     *     
     */
    public RejectionNoticeFSMType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link RejectionNoticeFSMType.Header }
     *     
     */
    public void setHeader(RejectionNoticeFSMType.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link RejectionNoticeFSMType.Content }
     *     
     */
    public RejectionNoticeFSMType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link RejectionNoticeFSMType.Content }
     *     
     */
    public void setContent(RejectionNoticeFSMType.Content value) {
        this.content = value;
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
     *       &lt;sequence&gt;
     *         &lt;element name="Position" type="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}PositionRejectionNoticeFSMType" maxOccurs="unbounded"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        // The schema requires at least one Position. An empty list marshals to no Position
        // elements, which fails schema validation.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
        protected List<PositionRejectionNoticeFSMType> position;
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
         * {@link PositionRejectionNoticeFSMType }
         * 
         * 
         */
        public List<PositionRejectionNoticeFSMType> getPosition() {
            // The list is created lazily. Because there is no setter, this is the only way the
            // field gets a value outside unmarshalling.
            if (position == null) {
                position = new ArrayList<>();
            }
            // Returns the live list, so adding or removing through it changes what gets
            // marshalled.
            return this.position;
        }

        // Returns null when no location was recorded.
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
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;all&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}NUMBER"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}Date"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}RequestFSM"/&gt;
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/RejectionNoticeFSM}Declarer"/&gt;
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

        // The element is named NUMBER, which is why the accessors are getNUMBER and setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
        protected String number;
        // Adapter2 maps the xs:date text to java.util.Date. type = String.class names the XML-side
        // type that the adapter produces.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
        protected String requestFSM;
        @XmlElement(name = "Declarer", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
        protected OrgInfoRusClaimIssue declarer;
        // Source position for this Header element; it is never marshalled.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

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

        // Null for Header objects built in code.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
