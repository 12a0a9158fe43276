/*
 * Binds version 4 of the produced-product report to Java objects through JAXB. The root carries an
 * optional identity, a required Header, a required Content of PositionTypeRepPV4 entries and an
 * optional ContentResource of UsedResourceTypeRepPV4 entries, all in the version-4 namespace.
 * Header combines the OperTypeV4 operation type, the report number, two dates converted by
 * Adapter2, the producer and an optional note. JAXB fills the fields directly while unmarshalling
 * and records each element's source position in a transient Locator.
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
 * The listed order is the order in which the children are written. Omitting a mapped field from
 * this list makes JAXB fail when the context is initialised.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepProducedType_v4", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", propOrder = {
    "identity",
    "header",
    "content",
    "contentResource"
})
public class RepProducedTypeV4 implements Locatable {

    // Left null when the input has no Identity, and a null value is not written.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
    protected String identity;
    // The required flag affects the schema only. An unvalidated document without Header unmarshals
    // with this null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
    protected Content content;
    // Optional: null means the ContentResource block is neither present in the input nor written
    // on output.
    @XmlElement(name = "ContentResource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
    protected ContentResource contentResource;
    // JAXB fills this with the element's location while reading. It is not part of the XML and
    // remains null for objects constructed in code.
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

    // Unnamed schema type that only wraps the repeated Position elements of version 4.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "position")
    public static class Content implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
        protected List<PositionTypeRepPV4> position;

        /**
         * Never returns null because the list is created here on demand. Callers change the
         * returned list in place since there is no setter. An empty list marshals to no Position
         * elements.
         */
        public List<PositionTypeRepPV4> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepPV4>();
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
        @XmlElement(name = "Resource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
        protected List<UsedResourceTypeRepPV4> resource;

        /**
         * On-demand live list of used resources: mutate it directly instead of assigning a new
         * one.
         */
        public List<UsedResourceTypeRepPV4> getResource() {
            if (resource == null) {
                resource = new ArrayList<UsedResourceTypeRepPV4>();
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

    // With an empty propOrder the header is an unordered group, so its children are accepted in
    // any order on input.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        // The OperProduction default is only applied when Type is present with empty content. If
        // Type is absent, this is null. The value is bound to OperTypeV4.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true, defaultValue = "OperProduction")
        @XmlSchemaType(name = "string")
        protected OperTypeV4 type;
        // The accessors are named getNUMBER and setNUMBER after the upper-case NUMBER element
        // name.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
        protected String number;
        // Read and written as an xs:date string, with Adapter2 converting it to and from Date.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // Converted the same way as Date but kept as a separate value.
        @XmlElement(name = "ProducedDate", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date producedDate;
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
        protected OrgInfoRusV2 producer;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
        protected String note;

        public OperTypeV4 getType() {
            return type;
        }

        public void setType(OperTypeV4 value) {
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

        // Source position of Header, or null if it was not produced by unmarshalling.
        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
