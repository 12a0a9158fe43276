/*
 * Binds an imported-product report in the RepImportedProduct_v3 namespace to JAXB-annotated
 * objects read and written by field access. The root type holds an optional identity, a header
 * describing the document, the importer and foreign supplier, and the customs and contract data,
 * plus a content block listing PositionTypeRepIV3 entries. JAXB fills the fields directly on
 * unmarshal. It also stores, in each Locatable object, the SAX location where that element
 * started. Callers assemble a report by setting header and content and then appending positions to
 * the list returned from Content.getPosition.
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
 * propOrder lists Java field names, and it is the order Identity, Header, Content is emitted in. A
 * renamed field must be renamed here too, or the JAXB context will not build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepImportedType_v3", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", propOrder = {
        "identity",
        "header",
        "content"
})
public class RepImportedTypeV3 implements Locatable {

    // Optional element: if the XML lacks Identity, this field is left null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
    protected Content content;

    // Receives the source position of this element from the JAXB runtime during unmarshal. Being
    // transient, it is never written to XML, and it is null for instances built in code.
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
        return locator;
    }

    // Invoked by the JAXB runtime while reading XML. Setting it manually only changes what
    // sourceLocation returns.
    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Content is an anonymous nested type (empty name), and its sole child is the repeated
    // Position element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content implements Locatable {

        // One list entry per Position element, in document order. No setter exists, so entries are
        // added through getPosition.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected List<PositionTypeRepIV3> position;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Lazily creates an empty ArrayList so callers never see null, even when no positions were
        // read. The list is returned live. For example, removing index 0 from a two-item list
        // leaves one Position element in the marshalled output.
        public List<PositionTypeRepIV3> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepIV3>();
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

    // An empty propOrder means no fixed sequence, which JAXB maps to an all-group. The header
    // elements may then appear in any order in the input.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected String number;
        // The XML value is handled as a String and passed through Adapter2 to become a Date, with
        // xs:date as its schema type. ImportedDate, GTDDate and ContractDate use the same mapping.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "ImportedDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date importedDate;
        @XmlElement(name = "Importer", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected OrgInfoRusV2 importer;
        @XmlElement(name = "Supplier", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected OrgInfoForeignV2 supplier;
        @XmlElement(name = "GTDNUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected String gtdnumber;
        @XmlElement(name = "GTDDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date gtdDate;
        @XmlElement(name = "ContractNUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected String contractNUMBER;
        @XmlElement(name = "ContractDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date contractDate;
        @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3", required = true)
        protected String country;
        // Note carries no required flag, so it may be missing and read as null.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v3")
        protected String note;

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

        // Keeps the caller's Date reference as is. Mutating that Date afterwards alters this
        // header as well, and the same applies to every date setter here.
        public void setDate(Date value) {
            this.date = value;
        }

        public Date getImportedDate() {
            return importedDate;
        }

        public void setImportedDate(Date value) {
            this.importedDate = value;
        }

        public OrgInfoRusV2 getImporter() {
            return importer;
        }

        public void setImporter(OrgInfoRusV2 value) {
            this.importer = value;
        }

        public OrgInfoForeignV2 getSupplier() {
            return supplier;
        }

        public void setSupplier(OrgInfoForeignV2 value) {
            this.supplier = value;
        }

        public String getGTDNUMBER() {
            return gtdnumber;
        }

        public void setGTDNUMBER(String value) {
            this.gtdnumber = value;
        }

        public Date getGTDDate() {
            return gtdDate;
        }

        public void setGTDDate(Date value) {
            this.gtdDate = value;
        }

        public String getContractNUMBER() {
            return contractNUMBER;
        }

        public void setContractNUMBER(String value) {
            this.contractNUMBER = value;
        }

        public Date getContractDate() {
            return contractDate;
        }

        public void setContractDate(Date value) {
            this.contractDate = value;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String value) {
            this.country = value;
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
