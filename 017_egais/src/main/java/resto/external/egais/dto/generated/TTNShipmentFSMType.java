/*
 * Converts between Java objects and an XML document made of an optional Identity, a required
 * Header and a Content block of repeated Position elements, using JAXB field binding in both
 * directions. The runtime reads and writes the fields directly, so unmarshalled data bypasses the
 * setters, and the getters return the stored objects rather than copies. Header carries a number,
 * two dates, two OrgInfoRusClaimIssue parties, a request string, a manufacturer name and a total
 * quantity. Content holds the PositionTTNFSMType entries. Each class records the input location of
 * its element.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;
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
 * The propOrder list sets the XML sequence to Identity, Header, then Content. A field renamed
 * without updating this list stops the JAXB context from being built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTNShipmentFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class TTNShipmentFSMType
    implements Locatable
{

    // Lacks required=true, so a document without Identity unmarshals with this field null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
    protected TTNShipmentFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
    protected TTNShipmentFSMType.Content content;
    // Filled by the JAXB runtime with the parse position on unmarshal. Being @XmlTransient, it is
    // never written to XML and stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public TTNShipmentFSMType.Header getHeader() {
        return header;
    }

    public void setHeader(TTNShipmentFSMType.Header value) {
        this.header = value;
    }

    public TTNShipmentFSMType.Content getContent() {
        return content;
    }

    public void setContent(TTNShipmentFSMType.Content value) {
        this.content = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        // Each Position element becomes one entry in document order. Being required does not stop
        // the list from being empty in memory.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected List<PositionTTNFSMType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Lazily creates the list and returns the live instance. With no setter, positions are
        // added through it. Example: a new Content reports size 0, and after two add calls it
        // marshals two Position elements.
        public List<PositionTTNFSMType> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTTNFSMType>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

    // An anonymous type whose empty propOrder leaves child element order unfixed, while the
    // enclosing type's elements stay ordered.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected String number;
        // Stored in the XML as text. Adapter2 converts that text to a Date when reading and back
        // when writing, with @XmlSchemaType marking it as xs:date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected OrgInfoRusClaimIssue sender;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected OrgInfoRusClaimIssue consignee;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected String requestFSM;
        @XmlElement(name = "ManufacturerShortName", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected String manufacturerShortName;
        // Shares the Date field's adapter and xs:date mapping, so both dates convert identically.
        @XmlElement(name = "ActualShipmentDate", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actualShipmentDate;
        // BigInteger accepts integers of any magnitude from the XML. The setter does no null check
        // and no comparison with the positions.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentFSM", required = true)
        protected BigInteger totalQuantity;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getNUMBER() {
            return number;
        }

        public void setNUMBER(String value) {
            this.number = value;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date value) {
            this.date = value;
        }

        public OrgInfoRusClaimIssue getSender() {
            return sender;
        }

        public void setSender(OrgInfoRusClaimIssue value) {
            this.sender = value;
        }

        public OrgInfoRusClaimIssue getConsignee() {
            return consignee;
        }

        public void setConsignee(OrgInfoRusClaimIssue value) {
            this.consignee = value;
        }

        public String getRequestFSM() {
            return requestFSM;
        }

        public void setRequestFSM(String value) {
            this.requestFSM = value;
        }

        public String getManufacturerShortName() {
            return manufacturerShortName;
        }

        public void setManufacturerShortName(String value) {
            this.manufacturerShortName = value;
        }

        public Date getActualShipmentDate() {
            return actualShipmentDate;
        }

        public void setActualShipmentDate(Date value) {
            this.actualShipmentDate = value;
        }

        public BigInteger getTotalQuantity() {
            return totalQuantity;
        }

        public void setTotalQuantity(BigInteger value) {
            this.totalQuantity = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
