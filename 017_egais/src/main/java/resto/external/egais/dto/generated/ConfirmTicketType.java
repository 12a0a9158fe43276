/*
 * Binds the supplier's answer to a waybill act, and JAXB reads and writes it through its fields.
 * The root holds an optional identity and a required header, in that order. Header holds the
 * conclusion as ConclusionType2, the number and date of the answer, the waybill registration id it
 * refers to and an optional note, in any order. Each class keeps a SAX Locator that the JAXB
 * runtime sets while unmarshalling, so the source position of that element can be reported.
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
 * Supplier's answer to the act of discrepancies of a waybill.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfirmTicketType", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", propOrder = {
    "identity",
    "header"
})
public class ConfirmTicketType implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket")
    protected String identity;
    // Marked required for schemas only; without validation a missing Header unmarshals as null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", required = true)
    protected Header header;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header value) {
        this.header = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Answer to a waybill act: accepted or rejected, with the number and date of the answer.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        // The accepted or rejected answer, bound as an enum written as a string.
        @XmlElement(name = "IsConfirm", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", required = true)
        @XmlSchemaType(name = "string")
        protected ConclusionType2 isConfirm;
        @XmlElement(name = "TicketNumber", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", required = true)
        protected String ticketNumber;
        // Adapter2 converts the XML date text to a Date and back.
        @XmlElement(name = "TicketDate", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date ticketDate;
        // Names the waybill that this answer belongs to.
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket", required = true)
        protected String wbRegId;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public ConclusionType2 getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(ConclusionType2 value) {
            this.isConfirm = value;
        }

        public String getTicketNumber() {
            return ticketNumber;
        }

        public void setTicketNumber(String value) {
            this.ticketNumber = value;
        }

        public Date getTicketDate() {
            return ticketDate;
        }

        public void setTicketDate(Date value) {
            this.ticketDate = value;
        }

        // The accessor name differs from the field name; with field access JAXB binds by the
        // field, so renaming the accessor does not change the XML.
        public String getWBRegId() {
            return wbRegId;
        }

        public void setWBRegId(String value) {
            this.wbRegId = value;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String value) {
            this.note = value;
        }

        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }
    }
}
