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
 * <p>Java class for WayBillActType_v3 complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", name = "WayBillActType_v3", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillActTypeV3
    implements Locatable
{

    // The v3 namespace separates this class from the earlier versions even though the field layout
    // is the same.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected String identity;
    // Required; the gap in "WayBillActTypeV3 .Header" is legal Java and names the same nested
    // type.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
    protected WayBillActTypeV3 .Header header;
    // Optional, so getContent() may return null.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
    protected WayBillActTypeV3 .Content content;
    // Filled only during unmarshalling and never serialized.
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
     *     {@link WayBillActTypeV3 .Header }
     *     
     */
    public WayBillActTypeV3 .Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV3 .Header }
     *     
     */
    public void setHeader(WayBillActTypeV3 .Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillActTypeV3 .Content }
     *     
     */
    public WayBillActTypeV3 .Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV3 .Content }
     *     
     */
    public void setContent(WayBillActTypeV3 .Content value) {
        this.content = value;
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

        // Holds PositionTypeActV3 items, written as repeated Position elements in list order.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
        protected List<PositionTypeActV3> position;
        // Parse position of Content; it is transient.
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
         * {@link PositionTypeActV3 }
         * 
         * 
         */
        public List<PositionTypeActV3> getPosition() {
            // Creates and stores an empty list the first time it is called, so the result is never
            // null. A side effect is that a read can leave an empty list in place.
            if (position == null) {
                position = new ArrayList<PositionTypeActV3>();
            }
            // Live list; changes made through it go straight into this object.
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

        // Required, using the AcceptTypeV3 enum, written as a string.
        @XmlElement(name = "IsAccept", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
        @XmlSchemaType(name = "string")
        protected AcceptTypeV3 isAccept;
        // Required act number; the setter does not check it.
        @XmlElement(name = "ACTNUMBER", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
        protected String actnumber;
        // Converted through Adapter2; a null value means the required ActDate element is missing
        // from the output.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Required waybill registration id.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3", required = true)
        protected String wbRegId;
        // Optional note.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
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
         *     {@link AcceptTypeV3 }
         *     
         */
        public AcceptTypeV3 getIsAccept() {
            return isAccept;
        }

        /**
         * Sets the value of the isAccept property.
         * 
         * @param value
         *     allowed object is
         *     {@link AcceptTypeV3 }
         *     
         */
        public void setIsAccept(AcceptTypeV3 value) {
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
