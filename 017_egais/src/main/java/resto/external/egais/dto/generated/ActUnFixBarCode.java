/*
 * Binds an ActUnFixBarCode document for JAXB. An optional identity comes first, then a Header with
 * the act number, act date and an optional note, then a Content listing
 * ActUnFixBarCodePositionType positions. Adapter2 maps the act date between XML text and Date.
 * When unmarshalled, every object records its source position in its locator.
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
 * The propOrder fixes the outer sequence as Identity, Header, Content for both writing and
 * reading. The Header's own elements have no fixed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "ActUnFixBarCode",
        namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode",
        propOrder = {
                "identity",
                "header",
                "content"
        }
)
public class ActUnFixBarCode
        implements Locatable {

    // This is optional; when null, no Identity element is written.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true)
    protected Content content;
    // JAXB sets this during unmarshalling and it is never serialized. sourceLocation returns null
    // for acts built in code unless setSourceLocation is called.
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
        this.locator = newLocator;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
            implements Locatable {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true)
        protected List<ActUnFixBarCodePositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // This lazily creates the list, so the result is never null. The returned list is the
        // stored one, and it is the only way to add positions because Content has no setter. An
        // empty list marshals to no Position element.
        public List<ActUnFixBarCodePositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<ActUnFixBarCodePositionType>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
            implements Locatable {

        @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true)
        protected String number;
        // The XML text is converted to and from Date by Adapter2 under the schema type date, so
        // only the date part is carried. The time of day is not carried, unlike the dateTime used
        // for order timestamps.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Note is the only optional header element. Number and ActDate are required in the
        // mapping, but their setters accept null.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode")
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
            return actDate;
        }

        public void setActDate(Date value) {
            this.actDate = value;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String value) {
            this.note = value;
        }

        public Locator sourceLocation() {
            return locator;
        }
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
