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
 * Same layout as WayBillTypeV3 but bound to the TTNSingle_v4 namespace; propOrder fixes output
 * order as Identity, Header, Content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WayBillType_v4", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillTypeV4
    implements Locatable
{

    // Identity is optional and may be null after unmarshalling a document that omits it.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String identity;
    // Header and Content are marked required, but nothing here rejects null; a null value is
    // simply left out when marshalling.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected WayBillTypeV4 .Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected WayBillTypeV4 .Content content;
    // Filled by the JAXB runtime with the parse position of this element; XmlTransient keeps it
    // out of the XML itself.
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
     *     {@link WayBillTypeV4 .Header }
     *     
     */
    public WayBillTypeV4 .Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillTypeV4 .Header }
     *     
     */
    public void setHeader(WayBillTypeV4 .Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link WayBillTypeV4 .Content }
     *     
     */
    public WayBillTypeV4 .Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link WayBillTypeV4 .Content }
     *     
     */
    public void setContent(WayBillTypeV4 .Content value) {
        this.content = value;
    }

    // Returns null for objects built in code rather than unmarshalled, since only the runtime sets
    // the locator.
    @Override
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }


    // Wraps the repeated Position elements of PositionTypeTtnV4, kept in document order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        // Stays null until getPosition is first called or positions are unmarshalled.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
        protected List<PositionTypeTtnV4> position;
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
         * {@link PositionTypeTtnV4 }
         * 
         * 
         */
        public List<PositionTypeTtnV4> getPosition() {
            // Lazy creation means callers never get null, and an empty Content yields an empty
            // list instead of a missing one.
            if (position == null) {
                position = new ArrayList<PositionTypeTtnV4>();
            }
            return this.position;
        }

        // These two methods lack Override but still implement Locatable, as in the other classes.
        public org.xml.sax.Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(org.xml.sax.Locator newLocator) {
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
    public static class Header
        implements Locatable
    {

        // defaultValue applies only when the element is present but empty; a missing Type leaves
        // the field null.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true, defaultValue = "WBInvoiceFromMe")
        @XmlSchemaType(name = "string")
        protected WbTypeV4 type;
        // The XML name is upper-case NUMBER, which is why the accessors are getNUMBER and
        // setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
        protected String number;
        // Adapter2 converts between the xs:date string and Date; any time-of-day or zone handling
        // is decided by that adapter.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // Uses the same adapter as Date, so both dates share one text format.
        @XmlElement(name = "ShippingDate", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date shippingDate;
        // Transport is optional; its type is TransportTypeV4, unlike the V3 class.
        @XmlElement(name = "Transport", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected TransportTypeV4 transport;
        // Shipper and Consignee reuse the V2 organisation types shared with the V3 waybill.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
        protected OrgInfoRusV2 shipper;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
        protected OrgInfoV2 consignee;
        // Base, Note and the three VarField elements are optional strings with no length or format
        // checks here.
        @XmlElement(name = "Base", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected String base;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected String note;
        @XmlElement(name = "VarField1", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected String varField1;
        @XmlElement(name = "VarField2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected String varField2;
        @XmlElement(name = "VarField3", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
        protected String varField3;
        // Set only by the JAXB runtime during unmarshalling; not written to XML.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the type property.
         * 
         * @return
         *     possible object is
         *     {@link WbTypeV4 }
         *     
         */
        public WbTypeV4 getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         * 
         * @param value
         *     allowed object is
         *     {@link WbTypeV4 }
         *     
         */
        public void setType(WbTypeV4 value) {
            this.type = value;
        }

        /**
         * Gets the value of the nUMBER property.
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
         * Sets the value of the nUMBER property.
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
         * Gets the value of the date property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setDate(Date value) {
            this.date = value;
        }

        /**
         * Gets the value of the shippingDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getShippingDate() {
            return shippingDate;
        }

        /**
         * Sets the value of the shippingDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setShippingDate(Date value) {
            this.shippingDate = value;
        }

        /**
         * Gets the value of the transport property.
         * 
         * @return
         *     possible object is
         *     {@link TransportTypeV4 }
         *     
         */
        public TransportTypeV4 getTransport() {
            return transport;
        }

        /**
         * Sets the value of the transport property.
         * 
         * @param value
         *     allowed object is
         *     {@link TransportTypeV4 }
         *     
         */
        public void setTransport(TransportTypeV4 value) {
            this.transport = value;
        }

        /**
         * Gets the value of the shipper property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoRusV2 }
         *     
         */
        public OrgInfoRusV2 getShipper() {
            return shipper;
        }

        /**
         * Sets the value of the shipper property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusV2 }
         *     
         */
        public void setShipper(OrgInfoRusV2 value) {
            this.shipper = value;
        }

        /**
         * Gets the value of the consignee property.
         * 
         * @return
         *     possible object is
         *     {@link OrgInfoV2 }
         *     
         */
        public OrgInfoV2 getConsignee() {
            return consignee;
        }

        /**
         * Sets the value of the consignee property.
         * 
         * @param value
         *     allowed object is
         *     {@link OrgInfoV2 }
         *     
         */
        public void setConsignee(OrgInfoV2 value) {
            this.consignee = value;
        }

        /**
         * Gets the value of the base property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getBase() {
            return base;
        }

        /**
         * Sets the value of the base property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setBase(String value) {
            this.base = value;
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
         * Gets the value of the varField1 property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVarField1() {
            return varField1;
        }

        /**
         * Sets the value of the varField1 property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVarField1(String value) {
            this.varField1 = value;
        }

        /**
         * Gets the value of the varField2 property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVarField2() {
            return varField2;
        }

        /**
         * Sets the value of the varField2 property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVarField2(String value) {
            this.varField2 = value;
        }

        /**
         * Gets the value of the varField3 property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVarField3() {
            return varField3;
        }

        /**
         * Sets the value of the varField3 property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVarField3(String value) {
            this.varField3 = value;
        }

        @Override
        public org.xml.sax.Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(org.xml.sax.Locator newLocator) {
            locator = newLocator;
        }

    }

}
