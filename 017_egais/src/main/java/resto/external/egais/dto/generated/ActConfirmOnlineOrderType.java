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
 * Unlike the nested Header, this type fixes the element order to Identity, Header, Content;
 * reordering propOrder changes the XML that is produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActConfirmOnlineOrderType", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", propOrder = {
        "identity",
        "header",
        "content"
})
public class ActConfirmOnlineOrderType
        implements Locatable
{

    // This is the only element without required, so a null identity is simply left out of the
    // output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder")
    protected String identity;
    // Header and Content refer to the nested static classes below, not to same-named types in
    // other documents.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
    protected Content content;
    // Set by the unmarshaller to the source position and never marshalled, so it is null for
    // objects built in code.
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

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link Content }
     *     
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link Content }
     *     
     */
    public void setContent(Content value) {
        this.content = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     */
    public Locator sourceLocation() {
        return locator;
    }

    // The JAXB runtime calls this while reading; changing it afterwards affects diagnostics only.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content
            implements Locatable
    {

        // A Position list is required, but an empty list still marshals to no Position element, so
        // callers must add at least one entry for schema-valid output.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
        protected List<ActConfirmOnlineOrderPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Lazily creates the list, so this never returns null and there is no setter; callers add
        // entries to the returned live list. A read on a fresh object allocates an empty list as a
        // side effect.
        public List<ActConfirmOnlineOrderPositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<>();
            }
            return this.position;
        }

        /**
         * Gets the value of the locator property.
         * 
         */
        public Locator sourceLocation() {
            return locator;
        }

        // Set by the runtime while reading this Content element.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
            implements Locatable
    {

        // Empty propOrder on Header makes its children an xs:all group, so they may come in any
        // order.
        @XmlElement(name = "Applicant", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
        protected OrgInfoRusV2 applicant;
        @XmlElement(name = "OnlineStoreId", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
        protected String onlineStoreId;
        @XmlElement(name = "DocID", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
        protected String docID;
        @XmlElement(name = "ConfirmNumber", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true)
        protected String confirmNumber;
        // Kept as Date in Java but marshalled as a String through Adapter1, which alone decides
        // the text format and time zone of the xs:dateTime value.
        @XmlElement(name = "ConfirmDateTime", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder", required = true,
                type = String.class)
        @XmlJavaTypeAdapter(Adapter1.class)
        @XmlSchemaType(name = "dateTime")
        protected Date confirmDateTime;
        // Optional; a null note is left out of the output.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActConfirmOnlineOrder")
        protected String note;
        // Parse-time location of the Header element; not part of the XML.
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
         * Gets the value of the confirmNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getConfirmNumber() {
            return confirmNumber;
        }

        /**
         * Sets the value of the confirmNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setConfirmNumber(String value) {
            this.confirmNumber = value;
        }

        /**
         * Gets the value of the confirmDateTime property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getConfirmDateTime() {
            return confirmDateTime;
        }

        /**
         * Sets the value of the confirmDateTime property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setConfirmDateTime(Date value) {
            this.confirmDateTime = value;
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
         * Gets the value of the locator property.
         * 
         */
        public Locator sourceLocation() {
            return locator;
        }

        // Called by the unmarshaller; not part of the document.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
