/*
 * Maps one imported-product report onto Java objects through JAXB field access. The root holds an
 * optional identity string, a header with document, customs and contract details, and a content
 * block that carries the list of positions. On unmarshal JAXB writes the fields directly. Because
 * each class is Locatable and has an @XmlLocation field, it also records where each element began
 * in the source. On marshal the fields are written in the declared element order. The accessors
 * only read and replace references, so a document is built by setting header and content and then
 * adding to the live position list.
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
 * propOrder fixes the marshalled child sequence as Identity, Header, Content. The entries name
 * Java fields, not XML elements, so renaming a field means updating this list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepImportedType", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", propOrder = {
        "identity",
        "header",
        "content"
})
public class RepImportedType implements Locatable {

    // Without required = true the Identity element may be absent, and the field then stays null
    // after unmarshal.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
    protected Content content;
    // The JAXB runtime fills this with the SAX location in the source XML where this element was
    // read. @XmlTransient keeps it out of the XML content, and it stays null for objects created
    // in code.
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

    // The JAXB runtime calls this while unmarshalling. Calling it by hand only replaces the stored
    // location and has no effect on the marshalled XML.
    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Anonymous type (empty name) bound to the Content element. Its only child is the repeated
    // Position element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content implements Locatable {

        // Each Position child becomes one list entry. There is no setter, so the list returned by
        // getPosition is the only way to fill it.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected List<PositionTypeRepIV1> position;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list on first call, so an empty or missing Content never yields null here.
        // The returned list is the object's own, not a copy. For example, on a fresh Content,
        // getPosition().add(p) makes one Position element appear on marshal.
        public List<PositionTypeRepIV1> getPosition() {
            if (position == null) {
                position = new ArrayList<PositionTypeRepIV1>();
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

    // The empty propOrder leaves the header children unordered, which JAXB treats as an all-group
    // where the elements may come in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected String number;
        // type = String.class makes the XML side a string, which Adapter2 converts to and from
        // Date. @XmlSchemaType gives it the xs:date schema type. The same pairing is used for
        // ImportedDate, GTDDate and ContractDate.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "ImportedDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date importedDate;
        @XmlElement(name = "Importer", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected OrgInfoRusV2 importer;
        @XmlElement(name = "Supplier", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected OrgInfoForeignV2 supplier;
        @XmlElement(name = "GTDNUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected String gtdnumber;
        @XmlElement(name = "GTDDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date gtdDate;
        @XmlElement(name = "ContractNUMBER", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected String contractNUMBER;
        @XmlElement(name = "ContractDate", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date contractDate;
        @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct", required = true)
        protected String country;
        // Note has no required flag and may be null, unlike the other header elements.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct")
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

        // The caller's Date is stored without copying, so later changes to that Date object show
        // through this header, and the same holds for the other date setters.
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
