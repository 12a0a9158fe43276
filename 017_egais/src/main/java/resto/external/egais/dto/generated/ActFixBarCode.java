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
 * Root type of this document with its order fixed to Identity, Header, Content; changing propOrder
 * changes the element order written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActFixBarCode", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", propOrder = {
        "identity",
        "header",
        "content"
})
public class ActFixBarCode
        implements Locatable
{

    // Optional, unlike Header and Content, so a null identity produces no element.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
    protected Content content;
    // Holds the source position after unmarshalling and is never written; null for objects built
    // in code.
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

    // The runtime calls this while reading; later calls only affect what sourceLocation reports.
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

        // A Position list is required, yet an empty list writes no Position element at all.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
        protected List<ActFixBarCodePositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list on first call and returns the same live list afterwards; there is no
        // setter, so entries are added to the returned list. Never returns null.
        public List<ActFixBarCodePositionType> getPosition() {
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

        // Set by the unmarshaller for this Content element.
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

        // Header children use an xs:all group because propOrder is empty, so their order in the
        // input does not matter.
        @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
        protected String number;
        // Marshalled as a String via Adapter2 as xs:date, a different adapter from the dateTime
        // field in ActConfirmOnlineOrderType, so the time of day is not expected to carry over.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode")
        protected String note;
        // Parse-time location only; excluded from XML.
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
        public String getNumber() {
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
        public void setNumber(String value) {
            this.number = value;
        }

        /**
         * Gets the value of the actDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getActDate() {
            return actDate;
        }

        /**
         * Sets the value of the actDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setActDate(Date value) {
            this.actDate = value;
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

        // Set by the runtime while reading the Header.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
