/*
 * Maps a carrier notice XML document in the CarrierNotice_v4 namespace to Java objects for JAXB to
 * read and write. The outer object holds a Header (organisations, transport, dates and
 * notification number) and a Content that lists the positions, written in that order. Each of the
 * three classes keeps a Locator in which the JAXB runtime records where in the source document
 * that element was read. Application code then reads the values through the accessors.
 */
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
 * FIELD access means JAXB reads and writes the annotated fields directly and bypasses the getters
 * and setters, so logic added to an accessor does not run during unmarshalling. The propOrder
 * writes Header before Content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CarrierNotice_v4", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", propOrder = {
    "header",
    "content"
})
public class CarrierNoticeV4
    implements Locatable
{

    // required only marks the element as mandatory in the mapping. Unmarshalling a document
    // without a Header leaves this field null unless a schema is attached for validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
    protected Content content;
    // JAXB fills this during unmarshalling with the position where this element was read.
    // XmlTransient keeps it out of the XML, and it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public Header getHeader() {
        return header;
    }

    
    public void setHeader(Header value) {
        this.header = value;
    }

    
    public Content getContent() {
        return content;
    }

    
    public void setContent(Content value) {
        this.content = value;
    }

    // Part of Locatable. It returns null when the object was created in code rather than
    // unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    
    // Replaces the recorded location, and passing null clears it. JAXB writes the field directly,
    // so this setter is only for callers.
    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

    
    // The empty type name makes Content an anonymous type nested in the notice rather than a named
    // schema type. It holds only the repeating Position elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        protected List<PositionTypeCarrierNoticeV4> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        // Creates the list on first call, so it never returns null, and it returns the live list
        // rather than a copy. There is no setter, so callers add or remove positions through this
        // list.
        public List<PositionTypeCarrierNoticeV4> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeCarrierNoticeV4>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

    
    // The empty propOrder maps the header to an unordered group, so its child elements may arrive
    // in any order, each at most once.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // ClientIdentity, Serial and EGAISFixNumberTTN are the only header elements not marked
        // required.
        @XmlElement(name = "ClientIdentity", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4")
        @SuppressWarnings({
                "elementname"
        })
        protected String clientIdentity;

        @XmlElement(name = "Serial", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4")
        @SuppressWarnings({
                "elementname"
        })
        protected String serial;

        // Shipper and consignee use OrgInfoV2 while the carrier uses OrgInfoRusV2, so the carrier
        // cannot be assigned one of the other two objects directly.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected OrgInfoV2 shipper;

        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected OrgInfoV2 consignee;

        @XmlElement(name = "Carrier", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected OrgInfoRusV2 carrier;

        @XmlElement(name = "ClientTransport", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected ClientTransportType clientTransport;

        // type = String.class makes the XML side text. Adapter2 converts between that text and the
        // Date held here, and XmlSchemaType marks it as xs:date. ShipmentInDate and NotifDate are
        // bound the same way.
        @XmlElement(name = "ShipmentOutDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        @SuppressWarnings({
                "elementname"
        })
        protected Date shipmentOutDate;

        @XmlElement(name = "ShipmentInDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        @SuppressWarnings({
                "elementname"
        })
        protected Date shipmentInDate;

        @XmlElement(name = "EGAISFixNumberTTN", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4")
        @SuppressWarnings({
                "elementname"
        })
        protected String egaisFixNumberTTN;

        @XmlElement(name = "NotifNumber", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true)
        @SuppressWarnings({
                "elementname"
        })
        protected String notifNumber;

        @XmlElement(name = "NotifDate", namespace = "http://fsrar.ru/WEGAIS/CarrierNotice_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        @SuppressWarnings({
                "elementname"
        })
        protected Date notifDate;
        // Same location record as on the outer class, but holding where the Header element was
        // read.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        public String getClientIdentity() {
            return clientIdentity;
        }

        
        public void setClientIdentity(String value) {
            this.clientIdentity = value;
        }

        
        public String getSerial() {
            return serial;
        }

        
        public void setSerial(String value) {
            this.serial = value;
        }

        
        public OrgInfoV2 getShipper() {
            return shipper;
        }

        
        public void setShipper(OrgInfoV2 value) {
            this.shipper = value;
        }

        
        public OrgInfoV2 getConsignee() {
            return consignee;
        }

        
        public void setConsignee(OrgInfoV2 value) {
            this.consignee = value;
        }

        
        public OrgInfoRusV2 getCarrier() {
            return carrier;
        }

        
        public void setCarrier(OrgInfoRusV2 value) {
            this.carrier = value;
        }

        
        public ClientTransportType getClientTransport() {
            return clientTransport;
        }

        
        public void setClientTransport(ClientTransportType value) {
            this.clientTransport = value;
        }

        
        // Returns the stored Date reference itself, so changing that Date through the caller also
        // changes this header.
        public Date getShipmentOutDate() {
            return shipmentOutDate;
        }

        
        public void setShipmentOutDate(Date value) {
            this.shipmentOutDate = value;
        }

        
        public Date getShipmentInDate() {
            return shipmentInDate;
        }

        
        public void setShipmentInDate(Date value) {
            this.shipmentInDate = value;
        }

        
        // The accessor keeps the element's capitalisation, EGAISFixNumberTTN, while the field is
        // egaisFixNumberTTN. JAXB binds through the field annotation, so renaming the accessor
        // does not change the XML.
        public String getEGAISFixNumberTTN() {
            return egaisFixNumberTTN;
        }

        
        public void setEGAISFixNumberTTN(String value) {
            this.egaisFixNumberTTN = value;
        }

        
        public String getNotifNumber() {
            return notifNumber;
        }

        
        public void setNotifNumber(String value) {
            this.notifNumber = value;
        }

        
        public Date getNotifDate() {
            return notifDate;
        }

        
        public void setNotifDate(Date value) {
            this.notifDate = value;
        }

        // Returns null unless this header was produced by unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

}
