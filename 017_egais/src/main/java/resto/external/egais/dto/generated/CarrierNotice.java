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
 * <p>Java class for CarrierNotice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CarrierNotice", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", propOrder = {
        "header",
        "content"
})
public class CarrierNotice
        implements Locatable {

    // Header and Content are both required and are written in this order, as propOrder fixes.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
    protected Content content;
    // Source position set by the unmarshaller; never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the header property.
     *
     * @return possible object is
     * {@link Header }
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value allowed object is
     *              {@link Header }
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link Content }
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link Content }
     */
    public void setContent(Content value) {
        this.content = value;
    }

    // Null for instances created in code rather than parsed.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content
            implements Locatable {

        // Required, so at least one Position is expected on output; an empty list is not rejected
        // here.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected List<PositionTypeCarrierNoticeV1> position;
        // Source position of the Content element; not serialized.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the position property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the position property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPosition().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link PositionTypeCarrierNoticeV1 }
         */
        public List<PositionTypeCarrierNoticeV1> getPosition() {
            // Created on first access so callers can add positions without a null check.
            if (position == null) {
                position = new ArrayList<PositionTypeCarrierNoticeV1>();
            }
            return this.position;
        }

        // Null for instances created in code rather than parsed.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }


    /**
     * <p>Java class anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Header
            implements Locatable {

        // The empty propOrder lets the header children appear in any order, which suits an xs:all
        // group; it is unlike the fixed order of the enclosing type.
        @XmlElement(name = "ClientIdentity", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice")
        protected String clientIdentity;
        // Optional, so null leaves the element out of the output.
        @XmlElement(name = "Serial", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice")
        protected String serial;
        // Shipper and Consignee use OrgInfoV2, while Carrier and ClientTransport use OrgInfoRusV2;
        // the types are not interchangeable.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected OrgInfoV2 shipper;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected OrgInfoV2 consignee;
        @XmlElement(name = "Carrier", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected OrgInfoRusV2 carrier;
        @XmlElement(name = "ClientTransport", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected OrgInfoRusV2 clientTransport;
        // All three dates pass through Adapter2 as strings, so their text format follows that
        // adapter.
        @XmlElement(name = "ShipmentOutDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date shipmentOutDate;
        // Required, like ShipmentOutDate; nothing here checks that it falls after ShipmentOutDate.
        @XmlElement(name = "ShipmentInDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date shipmentInDate;
        // Optional, unlike NotifNumber and NotifDate, which are required.
        @XmlElement(name = "EGAISFixNumberTTN", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice")
        protected String egaisFixNumberTTN;
        @XmlElement(name = "NotifNumber", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true)
        protected String notifNumber;
        @XmlElement(name = "NotifDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date notifDate;
        // Source position of the Header element; not serialized.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the clientIdentity property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getClientIdentity() {
            return clientIdentity;
        }

        /**
         * Sets the value of the clientIdentity property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setClientIdentity(String value) {
            this.clientIdentity = value;
        }

        /**
         * Gets the value of the serial property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSerial() {
            return serial;
        }

        /**
         * Sets the value of the serial property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSerial(String value) {
            this.serial = value;
        }

        /**
         * Gets the value of the shipper property.
         *
         * @return possible object is
         * {@link OrgInfoV2 }
         */
        public OrgInfoV2 getShipper() {
            return shipper;
        }

        /**
         * Sets the value of the shipper property.
         *
         * @param value allowed object is
         *              {@link OrgInfoV2 }
         */
        public void setShipper(OrgInfoV2 value) {
            this.shipper = value;
        }

        /**
         * Gets the value of the consignee property.
         *
         * @return possible object is
         * {@link OrgInfoV2 }
         */
        public OrgInfoV2 getConsignee() {
            return consignee;
        }

        /**
         * Sets the value of the consignee property.
         *
         * @param value allowed object is
         *              {@link OrgInfoV2 }
         */
        public void setConsignee(OrgInfoV2 value) {
            this.consignee = value;
        }

        /**
         * Gets the value of the carrier property.
         *
         * @return possible object is
         * {@link OrgInfoRusV2 }
         */
        public OrgInfoRusV2 getCarrier() {
            return carrier;
        }

        /**
         * Sets the value of the carrier property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusV2 }
         */
        public void setCarrier(OrgInfoRusV2 value) {
            this.carrier = value;
        }

        /**
         * Gets the value of the clientTransport property.
         *
         * @return possible object is
         * {@link OrgInfoRusV2 }
         */
        public OrgInfoRusV2 getClientTransport() {
            return clientTransport;
        }

        /**
         * Sets the value of the clientTransport property.
         *
         * @param value allowed object is
         *              {@link OrgInfoRusV2 }
         */
        public void setClientTransport(OrgInfoRusV2 value) {
            this.clientTransport = value;
        }

        /**
         * Gets the value of the shipmentOutDate property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getShipmentOutDate() {
            return shipmentOutDate;
        }

        /**
         * Sets the value of the shipmentOutDate property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setShipmentOutDate(Date value) {
            this.shipmentOutDate = value;
        }

        /**
         * Gets the value of the shipmentInDate property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getShipmentInDate() {
            return shipmentInDate;
        }

        /**
         * Sets the value of the shipmentInDate property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setShipmentInDate(Date value) {
            this.shipmentInDate = value;
        }

        /**
         * Gets the value of the egaisFixNumberTTN property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getEGAISFixNumberTTN() {
            return egaisFixNumberTTN;
        }

        /**
         * Sets the value of the egaisFixNumberTTN property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setEGAISFixNumberTTN(String value) {
            this.egaisFixNumberTTN = value;
        }

        /**
         * Gets the value of the notifNumber property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getNotifNumber() {
            return notifNumber;
        }

        /**
         * Sets the value of the notifNumber property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setNotifNumber(String value) {
            this.notifNumber = value;
        }

        /**
         * Gets the value of the notifDate property.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getNotifDate() {
            return notifDate;
        }

        /**
         * Sets the value of the notifDate property.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setNotifDate(Date value) {
            this.notifDate = value;
        }

        // Null unless this header came from parsed XML with location tracking.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
