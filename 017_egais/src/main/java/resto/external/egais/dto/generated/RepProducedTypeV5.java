/*
 * Binds version 5 of the produced-product report to Java objects for JAXB. Unlike the earlier
 * bindings, the root has no ContentResource: it carries only an optional identity, a required
 * Header and a required Content holding PositionTypeRepPV5 entries, all in the version-5
 * namespace. The Header holds the OperTypeV5 operation type, number, document and production dates
 * converted by Adapter2, producer and note. Each class keeps a transient Locator that JAXB sets to
 * the element's source position during unmarshalling.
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
 * propOrder lists only three children because this version has no resource block. Any new mapped
 * field must be added here, or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepProducedType_v5", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", propOrder = {
    "identity",
    "header",
    "content"
})
public class RepProducedTypeV5 implements Locatable {

    // Optional: it stays null if Identity is absent, and it is then omitted on output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
    protected String identity;
    // Required in the schema, but without validation an input missing Header still yields an
    // object with this null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
    protected Content content;
    // Set from the parser's location when unmarshalling. It is excluded from the XML and is null
    // for instances made in code.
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

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Nameless wrapper type for the version-5 Position elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "position")
    public static class Content implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
        protected List<PositionTypeRepPV5> position;

        /**
         * The list is lazily created and returned live, so it is never null and is edited in
         * place. If it is empty, nothing is written for Position.
         */
        public List<PositionTypeRepPV5> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepPV5>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

    // The empty propOrder makes the header children an unordered group, so they are accepted in
    // any order when read.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        // The default applies only to a present but empty Type element, and an absent one leaves
        // this null. The value is mapped onto OperTypeV5.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true, defaultValue = "OperProduction")
        @XmlSchemaType(name = "string")
        protected OperTypeV5 type;
        // Named after the upper-case NUMBER element, which explains the getNUMBER and setNUMBER
        // accessors.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
        protected String number;
        // An xs:date string in XML, which Adapter2 converts to and from a Date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // Uses the same adapter as Date but is stored independently.
        @XmlElement(name = "ProducedDate", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date producedDate;
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
        protected OrgInfoRusV2 producer;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
        protected String note;

        public OperTypeV5 getType() {
            return type;
        }

        public void setType(OperTypeV5 value) {
            this.type = value;
        }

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

        public Date getProducedDate() {
            return producedDate;
        }

        public void setProducedDate(Date value) {
            this.producedDate = value;
        }

        public OrgInfoRusV2 getProducer() {
            return producer;
        }

        public void setProducer(OrgInfoRusV2 value) {
            this.producer = value;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String value) {
            this.note = value;
        }

        // Where Header began in the source, or null if it was built in code.
        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
