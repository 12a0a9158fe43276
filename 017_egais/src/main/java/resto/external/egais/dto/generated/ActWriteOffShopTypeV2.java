/*
 * Binds a whole shop write-off act: an optional identity, a header that describes the act, and a
 * content block that holds its positions. The outer element requires the order identity, header,
 * content, while the header's children may come in any order. Unmarshalling fills the tree from
 * the top down and gives each nested object its own locator. To build a document for marshalling,
 * set the header and content and add the positions through Content.getPosition.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWriteOffShopType_v2", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", propOrder = {
    "identity",
    "header",
    "content"
})
public class ActWriteOffShopTypeV2
    implements Locatable
{

    // Unlike the header and content, Identity is optional and may be null after unmarshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
    protected Content content;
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


    // Wraps the repeated Position elements, because the XML nests them inside a Content element
    // instead of placing them directly under the act.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
        protected List<ActWriteOffShopPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list lazily and returns the same live instance on every call, so positions
        // are added by changing that list. After unmarshalling, it holds the positions in document
        // order.
        public List<ActWriteOffShopPositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<ActWriteOffShopPositionType>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "ActNumber", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
        protected String actNumber;
        // The XML text is an xs:date string, and Adapter2 converts between it and Date in both
        // directions, so the text format is set in that adapter and not here.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Held as the TypeWriteOff enum but declared as a plain xs:string in the schema.
        // TypeWriteOff is a different enum from the TypeWriteOff2 that ActWriteOffType uses.
        @XmlElement(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
        @XmlSchemaType(name = "string")
        protected TypeWriteOff typeWriteOff;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getActNumber() {
            return actNumber;
        }

        public void setActNumber(String value) {
            this.actNumber = value;
        }

        public Date getActDate() {
            return actDate;
        }

        public void setActDate(Date value) {
            this.actDate = value;
        }

        public TypeWriteOff getTypeWriteOff() {
            return typeWriteOff;
        }

        public void setTypeWriteOff(TypeWriteOff value) {
            this.typeWriteOff = value;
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
            locator = newLocator;
        }

    }

}
