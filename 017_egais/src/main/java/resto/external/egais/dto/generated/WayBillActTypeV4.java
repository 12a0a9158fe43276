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
 * <p>Java class for WayBillActType_v4 complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", name = "WayBillActType_v4", propOrder = {
    "identity",
    "header",
    "content",
    "transport"
})
public class WayBillActTypeV4
    implements Locatable
{

    // Same fields as V3 plus Transport, all in the v4 namespace.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected String identity;
    // Required in every version.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
    protected WayBillActTypeV4 .Header header;
    // Optional, so callers must handle a null value.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected WayBillActTypeV4 .Content content;
    // Added in V4 and optional. propOrder places Transport after Content, so the elements are
    // written in the order Identity, Header, Content, Transport.
    @XmlElement(name = "Transport", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
    protected TransportActType transport;
    // Filled only by the unmarshaller; it is transient.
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
     *     {@link WayBillActTypeV4 .Header }
     *     
     */
    public WayBillActTypeV4 .Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV4 .Header }
     *     
     */
    public void setHeader(WayBillActTypeV4 .Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillActTypeV4 .Content }
     *     
     */
    public WayBillActTypeV4 .Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV4 .Content }
     *     
     */
    public void setContent(WayBillActTypeV4 .Content value) {
        this.content = value;
    }

    /**
     * Транспорт
     * 
     * @return
     *     possible object is
     *     {@link TransportActType }
     *     
     */
    public TransportActType getTransport() {
        return transport;
    }

    /**
     * Sets the value of the transport property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransportActType }
     *     
     */
    public void setTransport(TransportActType value) {
        this.transport = value;
    }

    // Null for instances built in code.
    public Locator sourceLocation() {
        return locator;
    }

    // Only affects error reporting.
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

        // Holds PositionTypeActV4 items, one Position element each.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
        protected List<PositionTypeActV4> position;
        // Parse position of Content.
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
         * {@link PositionTypeActV4 }
         * 
         * 
         */
        public List<PositionTypeActV4> getPosition() {
            // Lazy initialization: the result is never null, but calling it only to read can store
            // an empty list.
            if (position == null) {
                position = new ArrayList<PositionTypeActV4>();
            }
            // Live reference, not a copy.
            return this.position;
        }

        // Null unless this Content was unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        // Metadata only.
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

        // Required, using the AcceptTypeV4 enum in string form.
        @XmlElement(name = "IsAccept", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
        @XmlSchemaType(name = "string")
        protected AcceptTypeV4 isAccept;
        // Required act number.
        @XmlElement(name = "ACTNUMBER", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
        protected String actnumber;
        // Converted through Adapter2 to and from the schema date String.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Required waybill registration id.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4", required = true)
        protected String wbRegId;
        // Optional note.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
        protected String note;
        // Parse position of Header.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the isAccept property.
         * 
         * @return
         *     possible object is
         *     {@link AcceptTypeV4 }
         *     
         */
        public AcceptTypeV4 getIsAccept() {
            return isAccept;
        }

        /**
         * Sets the value of the isAccept property.
         * 
         * @param value
         *     allowed object is
         *     {@link AcceptTypeV4 }
         *     
         */
        public void setIsAccept(AcceptTypeV4 value) {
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
