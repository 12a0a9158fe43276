/*
 * Binds through JAXB an XML element type holding an optional Identity, a Header and a Content
 * whose repeating positions are PositionTypeTtnV1 objects. Identity, Header and Content are kept
 * in that fixed order, while the Header children may appear in any order; every element uses the
 * same namespace. Header combines two enum-valued fields, two xs:date fields converted by
 * Adapter2, a transport record and up to three organisation records. Every class keeps an optional
 * SAX Locator for the source position of its element, and all state is plain fields assigned by
 * setters without checks.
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
@XmlType(name = "WayBillType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", propOrder = {
    "identity",
    "header",
    "content"
})
public class WayBillType implements Locatable
{
    // Identity has no required flag, so it is null when the document omits it.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String identity;
    // required = true describes the schema only; the setter still accepts null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected Content content;
    // @XmlTransient keeps this out of the XML, and @XmlLocation lets the JAXB runtime record the
    // position of the parsed element here; it is null for objects created in code.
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

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        protected List<PositionTypeTtnV1> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // No setter exists: positions are added or removed through the returned list, which is
        // this object's own field rather than a copy.
        public List<PositionTypeTtnV1> getPosition()
        {
            // Built lazily so the getter never returns null, even when the parsed document had no
            // Position elements.
            if (position == null) {
                position = new ArrayList<PositionTypeTtnV1>();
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

    // The empty propOrder leaves the order of the header children unspecified.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable
    {

        // When the Type element is present but empty, JAXB fills in the default shown here; a
        // missing element leaves the field null.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true, defaultValue = "WBInvoiceFromMe")
        @XmlSchemaType(name = "string")
        protected WbTypeV1 type;
        @XmlElement(name = "UnitType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        @XmlSchemaType(name = "string")
        protected WbUnitTypeV1 unitType;
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        protected String number;
        // Stored as a Date but exchanged as xs:date text, with Adapter2 converting both ways;
        // ShippingDate below works the same way.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "ShippingDate", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date shippingDate;
        // Required in this type, unlike the optional Transport of the version 2 type.
        @XmlElement(name = "Transport", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        protected TransportTypeV1 transport;
        // Shipper, Consignee and Supplier all share the OrgInfo type; only Supplier is optional.
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        protected OrgInfo shipper;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
        protected OrgInfo consignee;
        @XmlElement(name = "Supplier", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
        protected OrgInfo supplier;
        // Base and Note are optional free text and stay null when absent.
        @XmlElement(name = "Base", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
        protected String base;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public WbTypeV1 getType()
        {
            return type;
        }

        public void setType(WbTypeV1 value)
        {
            this.type = value;
        }

        public WbUnitTypeV1 getUnitType()
        {
            return unitType;
        }

        public void setUnitType(WbUnitTypeV1 value)
        {
            this.unitType = value;
        }

        public String getNUMBER()
        {
            return number;
        }

        public void setNUMBER(String value)
        {
            this.number = value;
        }

        // Returns the stored Date itself, so changing it alters this header.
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

        public TransportTypeV1 getTransport()
        {
            return transport;
        }

        public void setTransport(TransportTypeV1 value)
        {
            this.transport = value;
        }

        public OrgInfo getShipper()
        {
            return shipper;
        }

        public void setShipper(OrgInfo value)
        {
            this.shipper = value;
        }

        public OrgInfo getConsignee()
        {
            return consignee;
        }

        public void setConsignee(OrgInfo value)
        {
            this.consignee = value;
        }

        public OrgInfo getSupplier()
        {
            return supplier;
        }

        public void setSupplier(OrgInfo value)
        {
            this.supplier = value;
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
