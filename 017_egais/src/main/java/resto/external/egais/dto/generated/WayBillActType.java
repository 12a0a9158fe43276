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
 * Корневой элемент ТТН на отклонение (подтверждение)
 * 
 * <p>Java class for WayBillActType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", name = "WayBillActType", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillActType
    implements Locatable
{

    // Absent from the XML when null; with FIELD access JAXB binds this field directly, so the
    // getter and setter are not involved in marshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle")
    protected String identity;
    // Marked required, yet nothing here rejects a null header; whether a missing one fails depends
    // on the unmarshaller's schema validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", required = true)
    protected WayBillActType.Header header;
    // In this first version Content is required; from V2 onward the same element is optional.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", required = true)
    protected WayBillActType.Content content;
    // Filled by the JAXB runtime with the parse position of this element; it is transient, so it
    // never appears in marshalled output.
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
     *     {@link WayBillActType.Header }
     *     
     */
    public WayBillActType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActType.Header }
     *     
     */
    public void setHeader(WayBillActType.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillActType.Content }
     *     
     */
    public WayBillActType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActType.Content }
     *     
     */
    public void setContent(WayBillActType.Content value) {
        this.content = value;
    }

    // Returns null for objects built in code rather than unmarshalled, since only the runtime sets
    // the locator.
    public Locator sourceLocation() {
        return locator;
    }

    // Overwriting this changes only where error reports point; it has no effect on the serialized
    // XML.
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
        "position"
    })
    public static class Content
        implements Locatable
    {

        // Each list entry is written as one repeated Position element, in list order; an empty or
        // null list writes no Position at all.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle")
        protected List<PositionTypeActV1> position;
        // Holds the parse position of the Content element, separate from the enclosing act's
        // locator.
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
         * {@link PositionTypeActV1 }
         * 
         * 
         */
        public List<PositionTypeActV1> getPosition() {
            // Lazy creation means this getter never returns null, but it also allocates a list on
            // an object that had none, so calling it only to check for positions leaves an empty
            // list behind.
            if (position == null) {
                position = new ArrayList<PositionTypeActV1>();
            }
            // Callers get the live list, so changes to it go straight into this Content.
            return this.position;
        }

        // Null unless this Content was produced by unmarshalling.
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
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // Optional in this version only; V2 to V4 mark IsAccept as required. The schema type is
        // string, so the enum value is written as its text form.
        @XmlElement(name = "IsAccept", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle")
        @XmlSchemaType(name = "string")
        protected AcceptTypeV1 isAccept;
        // Required by the schema, but the setter accepts null without complaint.
        @XmlElement(name = "ACTNUMBER", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", required = true)
        protected String actnumber;
        // Adapter2 converts between the schema date text and java.util.Date. type = String.class
        // tells JAXB that the XML side of the adapter is a String.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Required; it carries the registration id of the waybill this act answers, in the same
        // format as WBRegId in WayBillInformBRegType.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle", required = true)
        protected String wbRegId;
        // Optional free text; a null value leaves the element out entirely.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle")
        protected String note;
        // Parse position of the Header element; it is never serialized.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the isAccept property.
         * 
         * @return
         *     possible object is
         *     {@link AcceptTypeV1 }
         *     
         */
        public AcceptTypeV1 getIsAccept() {
            return isAccept;
        }

        /**
         * Sets the value of the isAccept property.
         * 
         * @param value
         *     allowed object is
         *     {@link AcceptTypeV1 }
         *     
         */
        public void setIsAccept(AcceptTypeV1 value) {
            this.isAccept = value;
        }

        /**
         * Gets the value of the actnumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getACTNUMBER() {
            return actnumber;
        }

        /**
         * Sets the value of the actnumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setACTNUMBER(String value) {
            this.actnumber = value;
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
         * Gets the value of the wbRegId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getWBRegId() {
            return wbRegId;
        }

        /**
         * Sets the value of the wbRegId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setWBRegId(String value) {
            this.wbRegId = value;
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

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
