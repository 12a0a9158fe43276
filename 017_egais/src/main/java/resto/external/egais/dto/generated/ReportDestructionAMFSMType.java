package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;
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
 * <p>Java class for ReportDestructionAMFSMType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReportDestructionAMFSMType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Header" type="{http://fsrar.ru/WEGAIS/ReportDestructionAMFSM}Header"/>
 *         &lt;element name="Content" type="{http://fsrar.ru/WEGAIS/ReportDestructionAMFSM}Content"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportDestructionAMFSMType", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class ReportDestructionAMFSMType implements Locatable
{

    // Optional, so it stays null when the element is absent and is then left out of the output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM")
    protected String identity;
    // The propOrder above fixes the output order as Identity, Header and Content, and reordering
    // that list changes the produced XML.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected ReportDestructionAMFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected ReportDestructionAMFSMType.Content content;
    // Set by the runtime to the parse position; transient, so it is never written out.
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
     *     {@link ReportDestructionAMFSMType.Header }
     *     
     */
    public ReportDestructionAMFSMType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportDestructionAMFSMType.Header }
     *     
     */
    public void setHeader(ReportDestructionAMFSMType.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link ReportDestructionAMFSMType.Content }
     *     
     */
    public ReportDestructionAMFSMType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportDestructionAMFSMType.Content }
     *     
     */
    public void setContent(ReportDestructionAMFSMType.Content value) {
        this.content = value;
    }

    // Null for objects built in code.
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
     *       &lt;sequence>
     *         &lt;element name="Position" type="{http://fsrar.ru/WEGAIS/ReportDestructionAMFSM}PositionAMFSMType" maxOccurs="unbounded"/>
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
        "position"
    })
    public static class Content implements Locatable
    {

        // The schema requires at least one Position, but an empty list here marshals with none and
        // fails only if the output is validated.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
        protected List<PositionAMFSMType> position;
        // Recorded parse position, used only for diagnostics and never marshalled.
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
         * {@link PositionAMFSMType }
         * 
         * 
         */
        public List<PositionAMFSMType> getPosition() {
            // Created lazily so the getter never returns null; callers fill it through add.
            if (position == null) {
                position = new ArrayList<PositionAMFSMType>();
            }
            // The live list is returned, so changes made by callers are kept.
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
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;all>
     *         &lt;element name="NUMBER" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
     *         &lt;element name="Client" type="{http://fsrar.ru/WEGAIS/ClientRef_v2}OrgInfoRusClaimIssue"/>
     *         &lt;element name="TotalQuantity" type="{http://www.w3.org/2001/XMLSchema}integer"/>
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
    public static class Header implements Locatable
    {

        // The element name is written in capitals in the XML, so the getter and setter keep that
        // spelling.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
        protected String number;
        // This is a date without time, converted through its own adapter, which is a separate one
        // from the dateTime fields.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // The client uses a type from a different namespace but is written inside this document's
        // namespace.
        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
        protected OrgInfoRusClaimIssue client;
        // An arbitrary-size integer; nothing in this class checks it against the number of
        // Position entries.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
        protected BigInteger totalQuantity;
        // Filled by the runtime during unmarshalling.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the nUMBER property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNUMBER() {
            // Null when NUMBER was missing from unvalidated input.
            return number;
        }

        /**
         * Sets the value of the nUMBER property.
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

        public OrgInfoRusClaimIssue getClient() {
            return client;
        }

        public void setClient(OrgInfoRusClaimIssue value) {
            this.client = value;
        }

        /**
         * Gets the value of the totalQuantity property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getTotalQuantity() {
            return totalQuantity;
        }

        /**
         * Sets the value of the totalQuantity property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setTotalQuantity(BigInteger value) {
            this.totalQuantity = value;
        }

        // Null unless this header came from parsing.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
