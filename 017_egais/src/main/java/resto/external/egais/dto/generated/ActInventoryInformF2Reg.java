/*
 * Binds an ActInventoryInformF2Reg XML document for JAXB as a Header plus a Content. The Header
 * holds an optional identity, a registration id and a number. The Content holds a list of
 * InformInvPositionTypeF2Reg positions. All values pass through the annotated fields. During
 * unmarshalling, JAXB records the source position of the outer object and of both nested objects
 * in their locator fields.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Because propOrder is empty, Header and Content may appear in either order, and JAXB ignores the
 * getters for binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "ActInventoryInformF2Reg",
        namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg",
        propOrder = {

        }
)
public class ActInventoryInformF2Reg
        implements Locatable {

    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
    protected Content content;
    // This is filled with a SAX locator during unmarshalling and is never written to XML. It is
    // null for objects created in code unless setSourceLocation supplies one.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
        protected List<InformInvPositionTypeF2Reg> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // This lazily creates an empty ArrayList, so callers always get a list. It is the stored
        // list, not a copy, and adding to it is how positions are set, since Content has no
        // setter. If the list stays empty, no Position element is written.
        public List<InformInvPositionTypeF2Reg> getPosition() {
            if (position == null) {
                position = new ArrayList<InformInvPositionTypeF2Reg>();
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

        // Identity may be absent. ActRegId and Number are required in the mapping, but no setter
        // rejects null, so a missing value only surfaces at marshalling or schema validation.
        @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg")
        protected String identity;
        @XmlElement(name = "ActRegId", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
        protected String actRegId;
        @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", required = true)
        protected String number;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String value) {
            this.identity = value;
        }

        public String getActRegId() {
            return actRegId;
        }

        public void setActRegId(String value) {
            this.actRegId = value;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String value) {
            this.number = value;
        }

        public Locator sourceLocation() {
            return locator;
        }
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
