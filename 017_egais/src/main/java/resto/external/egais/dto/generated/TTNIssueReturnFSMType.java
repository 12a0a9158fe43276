/*
 * Converts between Java objects and an XML document of an optional Identity, a required Header and
 * a Content block of Position elements, using JAXB field binding for reading and writing. The
 * runtime works on the fields directly, so parsed values never pass through the setters, and the
 * getters expose the stored objects themselves. Header holds a number, two dates, two
 * OrgInfoRusClaimIssue parties, a request string, a manufacturer name and a total quantity.
 * Content gathers the PositionTTNIssueReturnFSMType entries. Every class remembers where its
 * element sat in the parsed input.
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
 * propOrder fixes the element sequence as Identity, Header, Content for both reading and writing.
 * Each listed name must match a field, or the JAXB context cannot be created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTNIssueReturnFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class TTNIssueReturnFSMType
    implements Locatable
{

    // Optional, unlike Header and Content, so after unmarshalling a document without it the field
    // is null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
    protected TTNIssueReturnFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
    protected TTNIssueReturnFSMType.Content content;
    // The JAXB runtime sets this to the parse position during unmarshal. @XmlTransient keeps it
    // out of the XML, and it remains null when the object is constructed in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public TTNIssueReturnFSMType.Header getHeader() {
        return header;
    }

    public void setHeader(TTNIssueReturnFSMType.Header value) {
        this.header = value;
    }

    public TTNIssueReturnFSMType.Content getContent() {
        return content;
    }

    public void setContent(TTNIssueReturnFSMType.Content value) {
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

        // Repeated Position elements unmarshal into this list in the order they appear. The
        // required flag does not prevent an empty list in memory.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected List<PositionTTNIssueReturnFSMType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Builds an empty list on first access and returns that same list afterwards. With no
        // setter, entries are added through the returned reference. Example: calling
        // getPosition().add three times on a new Content yields three Position elements when
        // marshalled.
        public List<PositionTTNIssueReturnFSMType> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTTNIssueReturnFSMType>();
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

    // An empty type name makes this an anonymous local type. The empty propOrder means its child
    // elements are matched by name with no fixed order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected String number;
        // The XML value is text. Adapter2 converts it to and from Date, and @XmlSchemaType records
        // it as xs:date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected OrgInfoRusClaimIssue sender;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected OrgInfoRusClaimIssue consignee;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected String requestFSM;
        @XmlElement(name = "ManufacturerShortName", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
        protected String manufacturerShortName;
        // Converted by the same adapter and xs:date mapping as the document date, so both fields
        // format alike.
        @XmlElement(name = "ActualShipmentDate", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actualShipmentDate;
        // BigInteger holds integers of any size from the XML. The setter stores whatever it gets,
        // null included, with no check against the position list.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/TTNIssueReturnFSM", required = true)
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
