/*
 * Binds an act that charges goods onto the shop balance in the version 2 namespace, read and
 * written by JAXB through its fields. The root holds an optional identity, a required header and
 * required content, and propOrder fixes their element order. Header holds the act number, the act
 * date converted through Adapter2, the kind of charge-on, an optional write-off act reference and
 * a note. Content holds the list of positions. Each class keeps a SAX Locator that the JAXB
 * runtime fills while unmarshalling, so the source position of that element in the XML can be
 * reported.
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
 * Act that puts goods on the balance of the shop (register 2) directly, version 2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActChargeOnShopType_v2", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", propOrder = {
    "identity",
    "header",
    "content"
})
public class ActChargeOnShopTypeV2 implements Locatable {

    // Identity is not marked required, so it may be absent and stay null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2")
    protected String identity;
    // required only marks the element for schemas; a document without Header still unmarshals with
    // a null header unless the unmarshaller validates against a schema.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
    protected Content content;
    // XmlTransient keeps the locator out of the XML, and XmlLocation has the runtime set it during
    // unmarshalling.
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

    public Content getContent() {
        return content;
    }

    public void setContent(Content value) {
        this.content = value;
    }

    @Override
    public Locator sourceLocation() {
        // This is null for objects built in code rather than unmarshalled.
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Header of the act.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        // The empty propOrder on Header leaves its child elements unordered.
        @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
        protected String number;
        // The XML text is converted to a Date and back by Adapter2, with the schema type date.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // The kind of charge-on is bound as an enum written as a string.
        @XmlElement(name = "TypeChargeOn", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
        @XmlSchemaType(name = "string")
        protected TypeChargeOn typeChargeOn;
        // Registration id of the write-off act that a re-sorting charges on against.
        @XmlElement(name = "ActWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2")
        protected String actWriteOff;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getNumber() {
            return number;
        }

        public void setNumber(String value) {
            this.number = value;
        }

        public Date getActDate() {
            // Returns the stored Date object itself, so changing it changes the header.
            return actDate;
        }

        public void setActDate(Date value) {
            this.actDate = value;
        }

        public TypeChargeOn getTypeChargeOn() {
            return typeChargeOn;
        }

        public void setTypeChargeOn(TypeChargeOn value) {
            this.typeChargeOn = value;
        }

        public String getActWriteOff() {
            return actWriteOff;
        }

        public void setActWriteOff(String value) {
            this.actWriteOff = value;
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

    // Positions of the act.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable {

        // Required in the schema, but without validation an act with no Position reads as an empty
        // list through the getter.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
        protected List<ActChargeOnShopPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // The live list, created on first use; there is no setter.
        public List<ActChargeOnShopPositionType> getPosition() {
            // The field is null until a position is unmarshalled or the getter runs. Creating the
            // list here means callers never get null and add positions straight into the returned
            // list.
            if (position == null) {
                position = new ArrayList<ActChargeOnShopPositionType>();
            }
            return this.position;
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
