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
 * Корневой элемент информации о регистрации ТТН
 * 
 * <p>Java class for WayBillInformBRegType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", name = "WayBillInformBRegType", propOrder = {
    "header",
    "content"
})
public class WayBillInformBRegType
    implements Locatable
{

    // Header is required. Unlike the act classes, this message has no top-level Identity; Identity
    // sits inside the Header instead.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
    protected WayBillInformBRegType.Header header;
    // Content is required here, unlike the act classes from V2 on.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
    protected WayBillInformBRegType.Content content;
    // Filled only by the unmarshaller and never serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillInformBRegType.Header }
     *     
     */
    public WayBillInformBRegType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillInformBRegType.Header }
     *     
     */
    public void setHeader(WayBillInformBRegType.Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillInformBRegType.Content }
     *     
     */
    public WayBillInformBRegType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillInformBRegType.Content }
     *     
     */
    public void setContent(WayBillInformBRegType.Content value) {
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

        // Marked required, but an empty list writes no Position element at all, so a message built
        // with no positions does not meet this requirement.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
        protected List<InformBPositionType> position;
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
         * {@link InformBPositionType }
         * 
         * 
         */
        public List<InformBPositionType> getPosition() {
            // Creates and stores an empty list on first call, so the result is never null even
            // when the XML had no positions.
            if (position == null) {
                position = new ArrayList<InformBPositionType>();
            }
            // Live list; edits change this object directly.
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

        // Optional, and kept inside Header rather than at the top level as in the act classes.
        @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg")
        protected String identity;
        // Required registration id of the waybill.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
        protected String wbRegId;
        // Optional. A null value leaves the element out.
        @XmlElement(name = "EGAISFixNumber", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg")
        protected String egaisFixNumber;
        // Optional date, unlike WBDate below. It is converted through Adapter2 and left out when
        // null.
        @XmlElement(name = "EGAISFixDate", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date egaisFixDate;
        // Required waybill number.
        @XmlElement(name = "WBNUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
        protected String wbnumber;
        // Required date, converted through Adapter2; a null value drops it from the output.
        @XmlElement(name = "WBDate", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date wbDate;
        // Required; OrgInfo is bound as a nested element.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
        protected OrgInfo shipper;
        // Required; same type as Shipper.
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
        protected OrgInfo consignee;
        // Optional, unlike Shipper and Consignee, so callers must handle null.
        @XmlElement(name = "Supplier", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg")
        protected OrgInfo supplier;
        // Parse position of Header; it is transient.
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
         * Gets the value of the egaisFixNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getEGAISFixNumber() {
            return egaisFixNumber;
        }

        /**
         * Sets the value of the egaisFixNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setEGAISFixNumber(String value) {
            this.egaisFixNumber = value;
        }

        /**
         * Gets the value of the egaisFixDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getEGAISFixDate() {
            return egaisFixDate;
        }

        /**
         * Sets the value of the egaisFixDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setEGAISFixDate(Date value) {
            this.egaisFixDate = value;
        }

        /**
         * Gets the value of the wbnumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getWBNUMBER() {
            return wbnumber;
        }

        /**
         * Sets the value of the wbnumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setWBNUMBER(String value) {
            this.wbnumber = value;
        }

        /**
         * Gets the value of the wbDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getWBDate() {
            return wbDate;
        }

        /**
         * Sets the value of the wbDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setWBDate(Date value) {
            this.wbDate = value;
        }

        /**
         * Gets the value of the shipper property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfo }
         *     
         */
        public OrgInfo getShipper() {
            return shipper;
        }

        /**
         * Sets the value of the shipper property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfo }
         *     
         */
        public void setShipper(OrgInfo value) {
            this.shipper = value;
        }

        /**
         * Gets the value of the consignee property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfo }
         *     
         */
        public OrgInfo getConsignee() {
            return consignee;
        }

        /**
         * Sets the value of the consignee property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfo }
         *     
         */
        public void setConsignee(OrgInfo value) {
            this.consignee = value;
        }

        /**
         * Gets the value of the supplier property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfo }
         *     
         */
        public OrgInfo getSupplier() {
            return supplier;
        }

        /**
         * Sets the value of the supplier property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfo }
         *     
         */
        public void setSupplier(OrgInfo value) {
            this.supplier = value;
        }

        // Null unless this Header was unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        // Only affects error reporting.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
