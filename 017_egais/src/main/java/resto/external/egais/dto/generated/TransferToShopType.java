/*
 * Binds a document that moves goods from register 1 to register 2 for JAXB through field access.
 * The root holds an optional Identity, a Header with number, date and note, and a Content with the
 * positions, written in that order by propOrder. To build one, set a Header and a Content on the
 * root, then add positions to the list from getPosition. Nested types are plain holders with the
 * same locator support as the root.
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
 * Transfer of goods from the store (register 1) to the shop (register 2).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferToShopType", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", propOrder = {
    "identity",
    "header",
    "content"
})
public class TransferToShopType implements Locatable {

    // Optional; stays null, and is left out of the output, when it is not set.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TransferToShop")
    protected String identity;
    // Header and Content are required by the schema but start as null, so both must be set before
    // marshalling.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected Header header;
    // There is no lazy creation here: call setContent with a new Content before
    // getContent().getPosition() is used, or that chain throws NullPointerException.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
    protected Content content;
    // Not written to XML; JAXB fills it with the place where the element was read.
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

    // Returns null until setContent is called or the element is read.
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

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Header of the transfer.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        // Required text; nothing here checks that it is present.
        @XmlElement(name = "TransferNumber", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
        protected String transferNumber;
        // Handled as text in XML and converted to Date by Adapter2; a missing element leaves null.
        @XmlElement(name = "TransferDate", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date transferDate;
        // Optional free text; null when absent.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/TransferToShop")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getTransferNumber() {
            return transferNumber;
        }

        public void setTransferNumber(String value) {
            this.transferNumber = value;
        }

        public Date getTransferDate() {
            return transferDate;
        }

        public void setTransferDate(Date value) {
            this.transferDate = value;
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

    // Positions of the transfer.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content implements Locatable {

        // The schema requires at least one Position, but this list may be empty and nothing here
        // checks it. Positions are written in list order, so the first one added is the first
        // Position in the output.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TransferToShop", required = true)
        protected List<TransferToShopPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // The live list, created on first use; there is no setter.
        public List<TransferToShopPositionType> getPosition() {
            // A list created here is kept in the field, so later calls return the same object and
            // items added to it are marshalled.
            if (position == null) {
                position = new ArrayList<TransferToShopPositionType>();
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
