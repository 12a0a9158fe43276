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
 * Экспорт ссылки
 *
 * <p>Java class for InvoiceExportFSMType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="InvoiceExportFSMType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/InvoiceExportFSM}Identity" minOccurs="0"/>
 *         &lt;element name="Header">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;all>
 *                   &lt;element name="NUMBER" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *                   &lt;element name="Importer" type="{http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01}OrgInfoRusClaimIssue"/>
 *                   &lt;element name="TerrOrganRAR" type="{http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01}OrgInfoRusClaimIssue" minOccurs="0"/>
 *                   &lt;element name="RequestFSM" type="{http://www.w3.org/2001/XMLSchema}IDType"/>
 *                   &lt;element name="ActualShipmentDate" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *                   &lt;element name="TotalQuantity" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *                 &lt;/all>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="Content">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{http://fsrar.ru/WEGAIS/InvoiceExportFSM}Position" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceExportFSMType", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", propOrder = {
        "identity",
        "header",
        "content"
})
public class InvoiceExportFSMType implements Locatable
{

    // Identity is optional and is the only element of this type that may be omitted; Header and
    // Content are required.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
    protected InvoiceExportFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
    protected InvoiceExportFSMType.Content content;
    // Filled in from the parse position during unmarshalling, and not part of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdentity()
    {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdentity(String value)
    {
        this.identity = value;
    }

    /**
     * Gets the value of the header property.
     *
     * @return possible object is
     * {@link InvoiceExportFSMType.Header }
     */
    public InvoiceExportFSMType.Header getHeader()
    {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value allowed object is
     *              {@link InvoiceExportFSMType.Header }
     */
    public void setHeader(InvoiceExportFSMType.Header value)
    {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link InvoiceExportFSMType.Content }
     */
    public InvoiceExportFSMType.Content getContent()
    {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link InvoiceExportFSMType.Content }
     */
    public void setContent(InvoiceExportFSMType.Content value)
    {
        this.content = value;
    }

    // Null for documents assembled in code.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/InvoiceExportFSM}Position" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content implements Locatable
    {

        // One or more Position elements are required by the schema, so an empty list fails
        // validation when marshalled.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
        protected List<PositionInvoiceExportFSMType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the position property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the position property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getPosition().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link PositionInvoiceExportFSMType }
         */
        public List<PositionInvoiceExportFSMType> getPosition()
        {
            // Created on first access, so callers can add positions without a setter; the getter
            // never returns null.
            if (position == null)
            {
                position = new ArrayList<PositionInvoiceExportFSMType>();
            }
            // Returns the live list; positions added to it are the ones marshalled.
            return this.position;
        }

        public Locator sourceLocation()
        {
            return locator;
        }

        public void setSourceLocation(Locator newLocator)
        {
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
     *         &lt;element name="Importer" type="{http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01}OrgInfoRusClaimIssue"/>
     *         &lt;element name="TerrOrganRAR" type="{http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01}OrgInfoRusClaimIssue" minOccurs="0"/>
     *         &lt;element name="RequestFSM" type="{http://www.w3.org/2001/XMLSchema}IDType"/>
     *         &lt;element name="ActualShipmentDate" type="{http://www.w3.org/2001/XMLSchema}date"/>
     *         &lt;element name="TotalQuantity" type="{http://www.w3.org/2001/XMLSchema}integer"/>
     *       &lt;/all>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable
    {

        // NUMBER keeps the schema's uppercase name, hence the getNUMBER and setNUMBER accessors.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
        protected String number;
        // Written as xs:date through Adapter2, so the time part of the Date is not written out.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Importer", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
        protected OrgInfoRusClaimIssue importer;
        // TerrOrganRAR is the only optional header element and stays null when absent.
        @XmlElement(name = "TerrOrganRAR", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM")
        protected OrgInfoRusClaimIssue terrOrganRAR;
        // The schema types this as IDType, yet it is bound as a plain String with no format checks
        // in this class.
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
        protected String requestFSM;
        // Converted by Adapter2 to an xs:date string, like Date above; a null fails validation
        // because the element is required.
        @XmlElement(name = "ActualShipmentDate", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date actualShipmentDate;
        // An xs:integer maps to an unbounded BigInteger; nothing here checks it against the number
        // of Position entries.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/InvoiceExportFSM", required = true)
        protected BigInteger totalQuantity;
        // Set only by JAXB during reading, and never marshalled.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the number property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getNUMBER()
        {
            return number;
        }

        /**
         * Sets the value of the number property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setNUMBER(String value)
        {
            this.number = value;
        }

        /**
         * Gets the value of the date property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getDate()
        {
            return date;
        }

        /**
         * Sets the value of the date property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setDate(Date value)
        {
            this.date = value;
        }

        /**
         * Gets the value of the importer property.
         *
         * @return possible object is
         * {@link OrgInfoRusClaimIssue }
         */
        public OrgInfoRusClaimIssue getImporter()
        {
            return importer;
        }

        /**
         * Sets the value of the importer property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusClaimIssue }
         */
        public void setImporter(OrgInfoRusClaimIssue value)
        {
            this.importer = value;
        }

        /**
         * Gets the value of the terrOrganRAR property.
         *
         * @return possible object is
         * {@link OrgInfoRusClaimIssue }
         */
        public OrgInfoRusClaimIssue getTerrOrganRAR()
        {
            return terrOrganRAR;
        }

        /**
         * Sets the value of the terrOrganRAR property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusClaimIssue }
         */
        public void setTerrOrganRAR(OrgInfoRusClaimIssue value)
        {
            this.terrOrganRAR = value;
        }

        /**
         * Gets the value of the requestFSM property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getRequestFSM()
        {
            return requestFSM;
        }

        /**
         * Sets the value of the requestFSM property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setRequestFSM(String value)
        {
            this.requestFSM = value;
        }

        /**
         * Gets the value of the actualShipmentDate property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getActualShipmentDate()
        {
            return actualShipmentDate;
        }

        /**
         * Sets the value of the actualShipmentDate property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setActualShipmentDate(Date value)
        {
            this.actualShipmentDate = value;
        }

        /**
         * Gets the value of the totalQuantity property.
         *
         * @return possible object is
         * {@link BigInteger }
         */
        public BigInteger getTotalQuantity()
        {
            return totalQuantity;
        }

        /**
         * Sets the value of the totalQuantity property.
         *
         * @param value allowed object is
         *              {@link BigInteger }
         */
        public void setTotalQuantity(BigInteger value)
        {
            this.totalQuantity = value;
        }

        // Null unless this header was unmarshalled.
        public Locator sourceLocation()
        {
            return locator;
        }

        public void setSourceLocation(Locator newLocator)
        {
            locator = newLocator;
        }

    }

}
