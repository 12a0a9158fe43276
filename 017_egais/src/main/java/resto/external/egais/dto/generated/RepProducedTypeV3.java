/*
 * Binds version 3 of the produced-product report to Java objects for JAXB. The shape matches the
 * unversioned binding in this package: an optional identity, then a required Header, then a
 * required Content of positions, then an optional ContentResource of used resources. What differs
 * is the version-3 namespace and the operation, position and resource types, while the producer
 * keeps OrgInfoRusV2. Fields are bound directly, so the getters and setters exist for callers.
 * Each class records its unmarshalling source position through a Locator.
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
 * Elements from other versions' namespaces will not bind here, because each field names the
 * version-3 namespace explicitly. propOrder must list every mapped field, or JAXB rejects the
 * class when the context is created.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepProducedType_v3", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", propOrder = {
    "identity",
    "header",
    "content",
    "contentResource"
})
public class RepProducedTypeV3 implements Locatable {

    // Optional: it is null when Identity is missing, and nothing is written for it while null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3")
    protected String identity;
    // Marked required for the schema only. Plain unmarshalling without validation can still leave
    // this null.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
    protected Content content;
    // May be null. The whole resource block is then omitted from the output.
    @XmlElement(name = "ContentResource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3")
    protected ContentResource contentResource;
    // Set by the unmarshaller to the element's source position. It is transient, so it is not
    // serialised, and it is null for objects created directly.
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

    // Anonymous wrapper type that groups the version-3 Position elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = "position")
    public static class Content implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
        protected List<PositionTypeRepPV3> position;

        /**
         * Returns the live list and creates it on first access, so the result is never null.
         * Changes made to the returned list are what JAXB writes. If the list is empty, no
         * Position element is produced despite the required flag.
         */
        public List<PositionTypeRepPV3> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepPV3>();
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
        @XmlElement(name = "Resource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
        protected List<UsedResourceTypeRepPV3> resource;

        /**
         * Lazily initialised live list of resources: add to it rather than replacing it, since
         * there is no setter.
         */
        public List<UsedResourceTypeRepPV3> getResource() {
            if (resource == null) {
                resource = new ArrayList<UsedResourceTypeRepPV3>();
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

    // An empty propOrder declares an unordered group, so the header children may arrive in any
    // order when read.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlLocation
        @XmlTransient
        protected Locator locator;
        // The OperProduction default is applied only to a present but empty Type element. A
        // missing one leaves the field null. The value is mapped onto OperTypeV3.
        @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true, defaultValue = "OperProduction")
        @XmlSchemaType(name = "string")
        protected OperTypeV3 type;
        // Bound to the upper-case NUMBER element, hence the getNUMBER and setNUMBER accessor
        // names.
        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
        protected String number;
        // Carried as an xs:date string and turned into a Date by Adapter2 when read, and back
        // again when written.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        // Converted through the same adapter as Date, but it is a separate value from the document
        // date.
        @XmlElement(name = "ProducedDate", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date producedDate;
        @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
        protected OrgInfoRusV2 producer;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3")
        protected String note;

        public OperTypeV3 getType() {
            return type;
        }

        public void setType(OperTypeV3 value) {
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

        // Position of the Header element in the source, or null when the header was not
        // unmarshalled.
        public Locator sourceLocation() {
            return this.locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
