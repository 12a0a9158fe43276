/*
 * Binds through JAXB an XML element type holding an optional Identity, a Header and a Content
 * whose repeating positions are PositionTypeTtnV2 objects. Identity, Header and Content keep that
 * fixed order, while the Header children may appear in any order, all in one namespace. Compared
 * with WayBillType, this Header has no UnitType or Supplier, makes Transport optional, uses
 * OrgInfoRusV2 for the shipper and OrgInfoV2 for the consignee, and adds three optional free-text
 * fields. Each class keeps an optional SAX Locator for its element's source position, and setters
 * assign without any checks.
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
 * propOrder makes Identity, then Header, then Content the order used when marshalling; the named
 * XmlType lets other schema types refer to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WayBillType_v2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillTypeV2 implements Locatable
{

    // Optional, so it is null when the document omits it.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
    protected String identity;
    // required = true only describes the schema; the setter below accepts null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected Content content;
    // @XmlTransient keeps the locator out of the XML, while @XmlLocation lets the JAXB runtime
    // store the parsed element's source position here; it remains null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity()
    {
        return identity;
    }

    public void setIdentity(String value)
    {
        this.identity = value;
    }

    public Header getHeader()
    {
        return header;
    }

    public void setHeader(Header value)
    {
        this.header = value;
    }

    public Content getContent()
    {
        return content;
    }

    public void setContent(Content value)
    {
        this.content = value;
    }

    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

    // Anonymous schema type (empty name), used only as the Content child of this element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable
    {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
        protected List<PositionTypeTtnV2> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // No setter exists, so positions are changed through the returned list, which is this
        // object's own field rather than a copy.
        public List<PositionTypeTtnV2> getPosition()
        {
            // Created on first access so callers never see null, even when the parsed document had
            // no Position elements.
            if (position == null) {
                position = new ArrayList<PositionTypeTtnV2>();
            }
            return this.position;
        }

        public Locator sourceLocation()
        {
            return locator;
        }

        public void setSourceLocation(Locator newLocator)
        {
            locator = newLocator;
        }

    }

    // The empty propOrder leaves the order of the header children unspecified, so they may appear
    // in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable
    {

        // JAXB uses the default shown here when the Type element is present but empty; an absent
        // element leaves the field null. The enum is written as a plain string.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true, defaultValue = "WBInvoiceFromMe")
        @XmlSchemaType(name = "string")
        protected WbTypeV2 type;
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
        protected String number;
        // Stored as a Date but exchanged as xs:date text, with Adapter2 converting both ways;
        // ShippingDate below follows the same rule.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "ShippingDate", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date shippingDate;
        // Optional here, so getTransport returns null when the document has no Transport element.
        @XmlElement(name = "Transport", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected TransportTypeV2 transport;
        // The shipper uses OrgInfoRusV2 and the consignee the wider OrgInfoV2, so the two
        // accessors take different types.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
        protected OrgInfoRusV2 shipper;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
        protected OrgInfoV2 consignee;
        // Base, Note and the three VarField elements are optional text and stay null when absent.
        @XmlElement(name = "Base", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected String base;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected String note;
        @XmlElement(name = "VarField1", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected String varField1;
        @XmlElement(name = "VarField2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected String varField2;
        @XmlElement(name = "VarField3", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
        protected String varField3;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public WbTypeV2 getType()
        {
            return type;
        }

        public void setType(WbTypeV2 value)
        {
            this.type = value;
        }

        public String getNUMBER()
        {
            return number;
        }

        public void setNUMBER(String value)
        {
            this.number = value;
        }

        // Returns the stored Date itself, so mutating it changes this header.
        public Date getDate()
        {
            return date;
        }

        public void setDate(Date value)
        {
            this.date = value;
        }

        public Date getShippingDate()
        {
            return shippingDate;
        }

        public void setShippingDate(Date value)
        {
            this.shippingDate = value;
        }

        public TransportTypeV2 getTransport()
        {
            return transport;
        }

        public void setTransport(TransportTypeV2 value)
        {
            this.transport = value;
        }

        public OrgInfoRusV2 getShipper()
        {
            return shipper;
        }

        public void setShipper(OrgInfoRusV2 value)
        {
            this.shipper = value;
        }

        public OrgInfoV2 getConsignee()
        {
            return consignee;
        }

        public void setConsignee(OrgInfoV2 value)
        {
            this.consignee = value;
        }

        public String getBase()
        {
            return base;
        }

        public void setBase(String value)
        {
            this.base = value;
        }

        public String getNote()
        {
            return note;
        }

        public void setNote(String value)
        {
            this.note = value;
        }

        // Holds whatever text the VarField1 element carried, with no parsing or validation.
        public String getVarField1()
        {
            return varField1;
        }

        public void setVarField1(String value)
        {
            this.varField1 = value;
        }

        public String getVarField2()
        {
            return varField2;
        }

        public void setVarField2(String value)
        {
            this.varField2 = value;
        }

        public String getVarField3()
        {
            return varField3;
        }

        public void setVarField3(String value)
        {
            this.varField3 = value;
        }

        // Satisfies Locatable by handing back the stored locator, which may be null.
        public Locator sourceLocation()
        {
            return locator;
        }

        public void setSourceLocation(Locator newLocator)
        {
            locator = newLocator;
        }

    }

}
