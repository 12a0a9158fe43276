/*
 * Binds a write-off act in the ActWriteOff namespace, with an optional identity, a header and a
 * content block of ActWriteOffPositionType entries. Its structure matches ActWriteOffShopTypeV2,
 * but every element lives in a different namespace and the header uses TypeWriteOff2, so instances
 * of the two classes cannot be swapped. Identity, Header and Content must come in that order,
 * while the header's own children may come in any order. Unmarshalling fills the locator of each
 * nested object as it goes.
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
@XmlType(name = "ActWriteOffType", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", propOrder = {
    "identity",
    "header",
    "content"
})
public class ActWriteOffType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff")
    protected String identity;
    // Header and Content are marked required, but JAXB without a schema leaves them null when they
    // are missing, so callers should check them before use.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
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


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        // Marked required, so the schema expects at least one Position. JAXB itself accepts an
        // empty content block, and the getter then returns an empty list.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
        protected List<ActWriteOffPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Returns the live list and creates it on first access when unmarshalling found no
        // positions. Adding to it is the only way to fill the content, since there is no setter.
        public List<ActWriteOffPositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<ActWriteOffPositionType>();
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


    // The empty property order lets ActNumber, ActDate, TypeWriteOff and Note appear in any order
    // inside Header.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "ActNumber", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
        protected String actNumber;
        // type = String.class tells JAXB that the XML side is text. Adapter2 turns that text into
        // a Date on reading and back into an xs:date string on writing.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        @XmlElement(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff", required = true)
        @XmlSchemaType(name = "string")
        protected TypeWriteOff2 typeWriteOff;
        // Note is the only optional header element and is null when absent.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff")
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

        public TypeWriteOff2 getTypeWriteOff() {
            return typeWriteOff;
        }

        public void setTypeWriteOff(TypeWriteOff2 value) {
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
