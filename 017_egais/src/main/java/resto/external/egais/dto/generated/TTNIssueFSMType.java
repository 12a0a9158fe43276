/*
 * Converts between Java objects and an XML document with an optional Identity, a required Header
 * and a Content block of repeated Position elements, using JAXB field binding in both directions.
 * Unmarshalling fills the fields directly without calling the setters, and the getters return the
 * same field objects rather than copies. Header carries a number, two dates, two
 * OrgInfoRusClaimIssue parties, a request string, a manufacturer name and a total quantity.
 * Content gathers the PositionTTNIssueFSMType entries. Each class records the input location of
 * the element it came from.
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
 * Child elements follow propOrder, so the XML must list Identity, Header and Content in that
 * order. Renaming a field means updating this list, or the JAXB context will not build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTNIssueFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", propOrder = {
    "identity",
    "header",
    "content"
})
public class TTNIssueFSMType
    implements Locatable
{

    // This is the only top-level element without required=true. When it is missing from the input
    // the field remains null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
    protected TTNIssueFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
    protected TTNIssueFSMType.Content content;
    // On unmarshal the JAXB runtime stores the parse position here. @XmlTransient excludes it from
    // the XML, so objects built by hand return null from sourceLocation.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public TTNIssueFSMType.Header getHeader() {
        return header;
    }

    public void setHeader(TTNIssueFSMType.Header value) {
        this.header = value;
    }

    public TTNIssueFSMType.Content getContent() {
        return content;
    }

    public void setContent(TTNIssueFSMType.Content value) {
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

        // Each Position element in the input becomes one list entry, in document order. Marking it
        // required does not stop the list from being empty in memory.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected List<PositionTTNIssueFSMType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list on the first call and returns the live list. Because there is no
        // setter, callers add entries through it. Example: on a new Content, getPosition().size()
        // is 0, and after two add calls it is 2, which marshals as two Position elements.
        public List<PositionTTNIssueFSMType> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTTNIssueFSMType>();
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

    // An anonymous type with an empty propOrder, so its children are bound by name and their order
    // is not fixed, unlike the ordered top-level type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected String number;
        // The XML carries this value as text. Adapter2 turns it into a Date when reading and back
        // into text when writing, and @XmlSchemaType declares it as xs:date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected OrgInfoRusClaimIssue sender;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected OrgInfoRusClaimIssue consignee;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected String requestFSM;
        @XmlElement(name = "ManufacturerShortName", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
        protected String manufacturerShortName;
        // Uses the same adapter and xs:date mapping as Date, so both dates are converted the same
        // way.
        @XmlElement(name = "ActualShipmentDate", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actualShipmentDate;
        // BigInteger has no upper bound, so any integer in the XML fits. The setter accepts null
        // and does not compare the value with the positions.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/TTNIssueFSM", required = true)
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
