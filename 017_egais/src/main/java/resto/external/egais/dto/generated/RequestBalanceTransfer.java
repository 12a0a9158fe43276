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
 * Root request type; Header is its only child and is required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBalanceTransfer", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", propOrder = {
    "header"
})
public class RequestBalanceTransfer implements Locatable {

    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", required = true)
    protected Header header;
    // Source position of the parsed root, not serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link RequestBalanceTransfer.Header }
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
     *     {@link RequestBalanceTransfer.Header }
     *     
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    // Null unless unmarshalled.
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

    })
    public static class Header implements Locatable {

        // All four header fields are declared required, but any may still be null here until set.
        @XmlElement(name = "RequestNumber", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", required = true)
        protected String requestNumber;
        // Date-only value converted by Adapter2.
        @XmlElement(name = "RequestDate", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected java.util.Date requestDate;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", required = true)
        protected String sender;
        @XmlElement(name = "Recipient", namespace = "http://fsrar.ru/WEGAIS/RequestBalanceTransfer", required = true)
        protected String recipient;
        // Header keeps its own locator, separate from the enclosing request's.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the requestNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRequestNumber() {
            return requestNumber;
        }

        /**
         * Sets the value of the requestNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRequestNumber(String value) {
            this.requestNumber = value;
        }

        /**
         * Gets the value of the requestDate property.
         * 
         * @return
         *     possible object is
         *     {@link java.util.Date }
         *     
         */
        public java.util.Date getRequestDate() {
            return requestDate;
        }

        /**
         * Sets the value of the requestDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link java.util.Date }
         *     
         */
        public void setRequestDate(java.util.Date value) {
            this.requestDate = value;
        }

        /**
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSender() {
            return sender;
        }

        /**
         * Sets the value of the sender property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSender(String value) {
            this.sender = value;
        }

        /**
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRecipient() {
            return recipient;
        }

        /**
         * Sets the value of the recipient property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRecipient(String value) {
            this.recipient = value;
        }

        // Gives the position of the Header element itself, not of the root.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
