/*
 * Binds through JAXB an XML element type made of a Header and a Content, where Content holds a
 * repeating list of InformF2PositionType positions. The root class keeps its two children in a
 * fixed order, while the Header children may come in any order, and every element sits in the same
 * namespace. Each of the three classes also carries a SAX Locator that the JAXB runtime can fill
 * while unmarshalling, so a caller can report where in the source document a value came from. The
 * objects are plain mutable holders: setters assign without checks and nothing is derived or
 * computed.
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
 * The XmlType name and namespace tie this class to a named schema type that other types can refer
 * to, and propOrder makes Header always precede Content when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WayBillInformF2RegType", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", propOrder = {
    "header",
    "content"
})
public class WayBillInformF2RegType implements Locatable
{

    // required = true only describes the schema; the setter below still accepts null, so this
    // class itself never rejects a missing Header.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
    protected Content content;
    // @XmlTransient keeps the locator out of the XML, while @XmlLocation lets the JAXB runtime
    // store the parsed element's source position here; it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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

    // Satisfies Locatable by handing back the stored locator, which may be null.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

    // An empty type name makes this an anonymous schema type, so it exists only as the Content
    // child of this element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable
    {

        // Each Position element in the XML becomes one entry of this list, in document order.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
        protected List<InformF2PositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // There is no setter, so callers add or remove positions through the list returned here,
        // which is the object's own field rather than a copy.
        public List<InformF2PositionType> getPosition()
        {
            // Created on first call so the getter never returns null; a document with no Position
            // elements therefore also shows up as an empty list.
            if (position == null) {
                position = new ArrayList<InformF2PositionType>();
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

    // An empty propOrder leaves the order of the header children unspecified, so they may appear
    // in any order in the XML.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable
    {

        // Elements without required = true, like this one and the two EGAIS fix fields, simply
        // leave the field null when absent.
        @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg")
        protected String identity;
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
        protected String wbRegId;
        @XmlElement(name = "EGAISFixNumber", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg")
        protected String egaisFixNumber;
        // Kept as a Date in Java but read and written as the text of an xs:date, with Adapter2
        // converting in both directions.
        @XmlElement(name = "EGAISFixDate", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date egaisFixDate;
        @XmlElement(name = "WBNUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
        protected String wbnumber;
        @XmlElement(name = "WBDate", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date wbDate;
        @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
        protected OrgInfoRusV2 shipper;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNInformF2Reg", required = true)
        protected OrgInfoV2 consignee;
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

        public String getWBRegId()
        {
            return wbRegId;
        }

        public void setWBRegId(String value)
        {
            this.wbRegId = value;
        }

        public String getEGAISFixNumber()
        {
            return egaisFixNumber;
        }

        public void setEGAISFixNumber(String value)
        {
            this.egaisFixNumber = value;
        }

        // Returns the stored Date object itself, so mutating it changes this header too.
        public Date getEGAISFixDate()
        {
            return egaisFixDate;
        }

        public void setEGAISFixDate(Date value)
        {
            this.egaisFixDate = value;
        }

        public String getWBNUMBER()
        {
            return wbnumber;
        }

        public void setWBNUMBER(String value)
        {
            this.wbnumber = value;
        }

        public Date getWBDate()
        {
            return wbDate;
        }

        public void setWBDate(Date value)
        {
            this.wbDate = value;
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
