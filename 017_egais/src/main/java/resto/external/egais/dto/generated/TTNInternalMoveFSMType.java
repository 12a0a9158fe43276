/*
 * Converts between Java objects and an XML document holding an optional Identity string and a
 * required Header, using JAXB field binding in both directions. The JAXB runtime reads and writes
 * the annotated fields directly, so the getters and setters serve only application code. Header
 * carries a number, a date and two ULType parties. Both classes keep the position in the parsed
 * input where their element was read.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Elements are written and expected in propOrder sequence, so Identity comes before Header. Every
 * name in the list must match a field, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTNInternalMoveFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", propOrder = {
    "identity",
    "header"
})
public class TTNInternalMoveFSMType
    implements Locatable
{

    // Without required=true this element may be absent, and the field then stays null after
    // unmarshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", required = true)
    protected TTNInternalMoveFSMType.Header header;
    // The JAXB runtime fills this with the parse position on unmarshal. @XmlTransient keeps it out
    // of the XML, and it stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public TTNInternalMoveFSMType.Header getHeader() {
        return header;
    }

    public void setHeader(TTNInternalMoveFSMType.Header value) {
        this.header = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // The empty name makes this an anonymous type local to the Header element. The empty propOrder
    // leaves the order of its child elements unfixed.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", required = true)
        protected String number;
        // In the XML this date is text. Adapter2 converts between that text and Date on read and
        // write, and @XmlSchemaType maps it to xs:date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", required = true)
        protected ULType sender;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNInternalMoveFSM", required = true)
        protected ULType consignee;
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

        public ULType getSender() {
            return sender;
        }

        public void setSender(ULType value) {
            this.sender = value;
        }

        public ULType getConsignee() {
            return consignee;
        }

        public void setConsignee(ULType value) {
            this.consignee = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
