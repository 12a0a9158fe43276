package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Here propOrder is fixed: Identity, Header, Content must appear in that order, so reordering the
 * names changes the XML layout.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestManufacturerFSMType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class RequestManufacturerFSMType implements Locatable{

    // Optional, unlike Header and Content.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected RequestManufacturerFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected RequestManufacturerFSMType.Content content;
    // Set on unmarshal only.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Идентификатор заявки.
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
     *     {@link RequestManufacturerFSMType.Header }
     *     
     */
    public RequestManufacturerFSMType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestManufacturerFSMType.Header }
     *     
     */
    public void setHeader(RequestManufacturerFSMType.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link RequestManufacturerFSMType.Content }
     *     
     */
    public RequestManufacturerFSMType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link RequestManufacturerFSMType.Content }
     *     
     */
    public void setContent(RequestManufacturerFSMType.Content value) {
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable{

        // Exactly one required Position per Content in this mapping, not a list.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
        protected PositionReportTypeRM position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Позиция заявки.
         * 
         * @return
         *     possible object is
         *     {@link PositionReportTypeRM }
         *     
         */
        public PositionReportTypeRM getPosition() {
            return position;
        }

        /**
         * Sets the value of the position property.
         * 
         * @param value
         *     allowed object is
         *     {@link PositionReportTypeRM }
         *     
         */
        public void setPosition(PositionReportTypeRM value) {
            this.position = value;
        }

        // Position of the Content element, distinct from the outer locator.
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable{

        // Header children are unordered because its propOrder is empty, in contrast to the
        // enclosing type.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
        protected String number;
        // Date-only, converted by Adapter2.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected java.util.Date date;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
        protected String requestFSM;
        // Nested organisation record; required, but null is not rejected here.
        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
        protected OrgInfoRusClaimIssue client;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Номер документа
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
         * Дата
         * 
         * @return
         *     possible object is
         *     {@link java.util.Date }
         *     
         */
        public java.util.Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         * 
         * @param value
         *     allowed object is
         *     {@link java.util.Date }
         *     
         */
        public void setDate(java.util.Date value) {
            this.date = value;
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
         * Gets the value of the client property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public OrgInfoRusClaimIssue getClient() {
            return client;
        }

        /**
         * Sets the value of the client property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusClaimIssue }
         *     
         */
        public void setClient(OrgInfoRusClaimIssue value) {
            this.client = value;
        }

        // Position of this Header element in the parsed input.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
