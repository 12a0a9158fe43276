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
 * <p>Java class for WayBillActType_v2 complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", name = "WayBillActType_v2", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillActTypeV2
    implements Locatable
{

    // Same shape as the first version's field but in the ActTTNSingle_v2 namespace, so these
    // classes cannot be swapped for one another during unmarshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2")
    protected String identity;
    // Header stays required in every version.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
    protected WayBillActTypeV2.Header header;
    // Unlike the first version, Content is optional here, so getContent() can return null after a
    // message has been parsed.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2")
    protected WayBillActTypeV2.Content content;
    // Set only by the runtime during unmarshalling and left out of XML output.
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
     *     {@link WayBillActTypeV2.Header }
     *     
     */
    public WayBillActTypeV2.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV2.Header }
     *     
     */
    public void setHeader(WayBillActTypeV2.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillActTypeV2.Content }
     *     
     */
    public WayBillActTypeV2.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillActTypeV2.Content }
     *     
     */
    public void setContent(WayBillActTypeV2.Content value) {
        this.content = value;
    }

    // Null for instances built in code.
    public Locator sourceLocation() {
        return locator;
    }

    // Only affects error reporting, not serialization.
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

        // The element type is PositionTypeActV2, which must match the v2 namespace; putting
        // entries from another version in this list is rejected by the generic type.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2")
        protected List<PositionTypeActV2> position;
        // Parse position of the Content element; it is transient.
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
         * {@link PositionTypeActV2 }
         * 
         * 
         */
        public List<PositionTypeActV2> getPosition() {
            // Never returns null, but calling it creates an empty list if there was none. To test
            // whether any positions exist without changing state, go through getContent() and null
            // checks instead.
            if (position == null) {
                position = new ArrayList<PositionTypeActV2>();
            }
            // Returns a live reference, so callers can add or remove positions directly.
            return this.position;
        }

        // Null unless this Content came from unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        // Diagnostic metadata only.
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

        // From this version on IsAccept is required. Its enum type is AcceptTypeV2, not the first
        // version's AcceptTypeV1.
        @XmlElement(name = "IsAccept", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
        @XmlSchemaType(name = "string")
        protected AcceptTypeV2 isAccept;
        // Required; nothing here checks for null or an empty value.
        @XmlElement(name = "ACTNUMBER", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
        protected String actnumber;
        // The date is converted through Adapter2 from its String form in XML. A null value drops
        // this required element from the output.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Required reference to the registered waybill.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
        protected String wbRegId;
        // Optional; when null the element is not written.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2")
        protected String note;
        // Parse position of the Header element.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the isAccept property.
         * 
         * @return
         *     possible object is
         *     {@link AcceptTypeV2 }
         *     
         */
        public AcceptTypeV2 getIsAccept() {
            return isAccept;
        }

        /**
         * Sets the value of the isAccept property.
         * 
         * @param value
         *     allowed object is
         *     {@link AcceptTypeV2 }
         *     
         */
        public void setIsAccept(AcceptTypeV2 value) {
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
