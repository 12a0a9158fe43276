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
 * <p>Java class for RequestManufacturerFSMforCheckType complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="RequestManufacturerFSMforCheckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Header">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;all>
 *                   &lt;element name="NUMBER" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *                   &lt;element name="RequestFSM" type="{http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck}RequestFSM"/>
 *                   &lt;element name="Client" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfo_RUClaimIssue"/>
 *                   &lt;element name="TerrOrganRAR" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfo_RUClaimIssue" minOccurs="0"/>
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
 *                   &lt;element name="Position" type="{http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck}PositionReportType" maxOccurs="unbounded"/>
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestManufacturerFSMforCheckType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", propOrder = {
        "identity",
        "header",
        "content"
})
public class RequestManufacturerFSMforCheckType implements Locatable {

    // Optional element: no required flag, so null simply leaves Identity out of the output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck")
    protected String identity;
    // Header and Content are required by the schema, yet nothing here checks for null; a missing
    // one only shows up under schema validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
    protected Content content;
    // Source position, set by JAXB when reading; not part of the XML content.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the header property.
     *
     * @return possible object is
     * {@link Header }
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value allowed object is
     *              {@link Header }
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link Content }
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link Content }
     */
    public void setContent(Content value) {
        this.content = value;
    }

    // Null unless this object came from the unmarshaller.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Position" type="{http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck}PositionReportType" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content implements Locatable{

        // The schema allows one or more Position elements; an empty list still marshals with no
        // Position children and is only caught by validation.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
        protected List<RequestManufacturerFSMforCheckPositionReportType> position;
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
         * {@link RequestManufacturerFSMforCheckPositionReportType }
         */
        public List<RequestManufacturerFSMforCheckPositionReportType> getPosition() {
            // Created lazily so a caller never gets null; there is no setter, so callers add to
            // this live list directly.
            if (position == null) {
                position = new ArrayList<RequestManufacturerFSMforCheckPositionReportType>();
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
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;all>
     *         &lt;element name="NUMBER" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
     *         &lt;element name="RequestFSM" type="{http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck}RequestFSM"/>
     *         &lt;element name="Client" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfo_RUClaimIssue"/>
     *         &lt;element name="TerrOrganRAR" type="{http://fsrar.ru/WEGAIS/CommonV3}OrgInfo_RUClaimIssue" minOccurs="0"/>
     *       &lt;/all>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        // XML element "NUMBER" is all capitals, which is also why the accessors are named
        // getNUMBER and setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
        protected String number;
        // Stored as java.util.Date but written as an xs:date string through Adapter2; type =
        // String.class tells JAXB the adapter's XML-side type.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
        protected String requestFSM;
        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck", required = true)
        protected OrgInfoRusClaimIssue client;
        // Optional, unlike Client; null leaves TerrOrganRAR out.
        @XmlElement(name = "TerrOrganRAR", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSMforCheck")
        protected OrgInfoRusClaimIssue terrOrganRAR;
        // Source position of the Header element, set when reading.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the number property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getNUMBER() {
            return number;
        }

        /**
         * Sets the value of the number property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setNUMBER(String value) {
            this.number = value;
        }

        /**
         * Gets the value of the date property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setDate(Date value) {
            this.date = value;
        }

        /**
         * Gets the value of the requestFSM property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getRequestFSM() {
            return requestFSM;
        }

        /**
         * Sets the value of the requestFSM property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setRequestFSM(String value) {
            this.requestFSM = value;
        }

        /**
         * Gets the value of the client property.
         *
         * @return possible object is
         * {@link OrgInfoRusClaimIssue }
         */
        public OrgInfoRusClaimIssue getClient() {
            return client;
        }

        /**
         * Sets the value of the client property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusClaimIssue }
         */
        public void setClient(OrgInfoRusClaimIssue value) {
            this.client = value;
        }

        /**
         * Gets the value of the terrOrganRAR property.
         *
         * @return possible object is
         * {@link OrgInfoRusClaimIssue }
         */
        public OrgInfoRusClaimIssue getTerrOrganRAR() {
            return terrOrganRAR;
        }

        /**
         * Sets the value of the terrOrganRAR property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusClaimIssue }
         */
        public void setTerrOrganRAR(OrgInfoRusClaimIssue value) {
            this.terrOrganRAR = value;
        }

        // Null unless unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }
    }

}
