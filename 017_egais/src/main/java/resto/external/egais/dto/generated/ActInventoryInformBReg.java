/*
 * Maps an ActInventoryInformBReg XML document onto Java objects for JAXB. A Header carries the
 * act's optional identity, its registration id and its number. A Content carries the list of
 * InformInvPositionType positions. JAXB reads and writes the fields directly. While unmarshalling,
 * it also stores each object's source position in that object's locator.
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
 * Field access makes JAXB bind the annotated fields rather than the getters and setters. The empty
 * propOrder leaves the order of Header and Content unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "ActInventoryInformBReg",
        namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg",
        propOrder = {

        }
)
public class ActInventoryInformBReg
        implements Locatable {

    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
    protected Content content;
    // JAXB sets this while unmarshalling and sourceLocation returns it. XmlTransient keeps it out
    // of the XML. For objects built in code it stays null unless setSourceLocation is called.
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

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
        protected List<InformInvPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // The list is created on first call, so this never returns null. The live list itself is
        // returned, and with no setter, positions are added by calling add on it. An empty list
        // marshals to no Position element, even though the element is marked required.
        public List<InformInvPositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<InformInvPositionType>();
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

        // Identity is the only optional header element. ActRegId and Number are marked required,
        // but the setters accept null, so nothing enforces that before marshalling or schema
        // validation.
        @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg")
        protected String identity;
        @XmlElement(name = "ActRegId", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
        protected String actRegId;
        @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformBReg", required = true)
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
