/*
 * Binds the produced-product report XML to Java objects for JAXB marshalling and unmarshalling.
 * The root type holds an optional identity, a required Header, a required Content that wraps the
 * list of produced positions, and an optional ContentResource that wraps the list of used
 * resources. Each nested class binds an anonymous XML type in the same namespace. Because access
 * is by field, JAXB reads and writes the fields directly and the accessors serve application code.
 * Every class also keeps a SAX Locator that the JAXB runtime fills during unmarshalling with the
 * element's position in the source document.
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
 * propOrder fixes the output order of the children as Identity, Header, Content, ContentResource.
 * With a propOrder present, JAXB refuses to build the context if any mapped field is left off this
 * list, so a new field must be added here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepProducedType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", propOrder = {
    "identity",
    "header",
    "content",
    "contentResource"
})
public class RepProducedType implements Locatable {

    // Optional element: it stays null when Identity is absent from the input, and a null value
    // writes no element.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct")
    protected String identity;
    // required only shapes the schema. Without schema validation, a report that lacks Header still
    // unmarshals and leaves this null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
    protected Content content;
    // Optional wrapper: it is null when the input has no ContentResource, and nothing is written
    // for it while it is null.
    @XmlElement(name = "ContentResource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct")
    protected ContentResource contentResource;
    // The runtime sets this while unmarshalling. Being transient, it is never written to XML, and
    // it stays null on objects built in code.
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

    public ContentResource getContentResource() {
        return contentResource;
    }

    public void setContentResource(ContentResource value) {
        this.contentResource = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Holds the Position elements. Its XML type has no name, so it exists only as this nested
    // class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "position")
    public static class Content implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
        protected List<PositionTypeRepPV1> position;

        /**
         * The list is created on first call, so this never returns null. There is no setter, so
         * callers edit the returned live list, and JAXB fills the same field when unmarshalling.
         * An empty list writes no Position elements even though the element is marked required.
         */
        public List<PositionTypeRepPV1> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepPV1>();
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

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "resource")
    public static class ContentResource implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        @XmlElement(name = "Resource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
        protected List<UsedResourceTypeRepPV1> resource;

        /**
         * Created lazily like the position list, so it is never null. Resources are added to the
         * returned list directly because there is no setter.
         */
        public List<UsedResourceTypeRepPV1> getResource() {
            if (resource == null) {
                resource = new ArrayList<UsedResourceTypeRepPV1>();
            }
            return this.resource;
        }

        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

    // The empty propOrder makes the header an unordered group. Unmarshalling accepts its children
    // in any order, and the output order is left to JAXB.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        // defaultValue is applied when a Type element is present but empty. An absent element
        // leaves this null. The text is mapped onto OperTypeV1.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true, defaultValue = "OperProduction")
        @XmlSchemaType(name = "string")
        protected OperTypeV1 type;
        // The element name is the upper-case NUMBER, which is why the accessors are getNUMBER and
        // setNUMBER.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
        protected String number;
        // In XML this is an xs:date string. Adapter2 converts between that text and a Date in both
        // directions, so the text format is decided there.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // Uses the same string-to-Date conversion as the document date but is a separate field.
        @XmlElement(name = "ProducedDate", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date producedDate;
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct", required = true)
        protected OrgInfoRusV2 producer;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct")
        protected String note;

        public OperTypeV1 getType() {
            return type;
        }

        public void setType(OperTypeV1 value) {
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

        // Reports where the Header element began in the parsed input, or null if the header was
        // built in code.
        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
