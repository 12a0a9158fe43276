/*
 * Maps a RepInformF1Reg reply onto JAXB objects read and written by field. The header carries an
 * optional identity, a RepRegId and the client organisation, and the content holds a list of
 * InformF1PositionType positions. On unmarshal JAXB writes the fields directly and stores in each
 * Locatable object the SAX location of its element. Callers fill the header, set content and add
 * positions through the live list from getPosition.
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
 * Only Header and Content sit on the root, marshalled in that order. The identity lives inside the
 * header.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RepPIInformF1RegType", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", propOrder = {
        "header",
        "content"
})
public class RepPIInformF1RegType implements Locatable {

    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
    protected RepPIInformF1RegType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
    protected RepPIInformF1RegType.Content content;

    // Set by the JAXB runtime to the source location of this element while unmarshalling. It is
    // never written to XML and stays null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public RepPIInformF1RegType.Header getHeader() {
        return header;
    }

    public void setHeader(RepPIInformF1RegType.Header value) {
        this.header = value;
    }

    public RepPIInformF1RegType.Content getContent() {
        return content;
    }

    public void setContent(RepPIInformF1RegType.Content value) {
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

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content implements Locatable {

        // One entry per Position element, and it can only be changed through getPosition since
        // there is no setter.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
        protected List<InformF1PositionType> position;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Creates the list on first call so callers never get null. The list is returned live, so
        // adding one InformF1PositionType yields one Position element on marshal.
        public List<InformF1PositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<InformF1PositionType>();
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

    // The empty propOrder lets Identity, RepRegId and Client appear in any order, as a JAXB
    // all-group.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {

        // No required flag, so this may be null when Identity is absent.
        @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg")
        protected String identity;
        @XmlElement(name = "RepRegId", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
        protected String repRegId;
        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
        protected OrgInfoRusReplyV2 client;

        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String value) {
            this.identity = value;
        }

        public String getRepRegId() {
            return repRegId;
        }

        public void setRepRegId(String value) {
            this.repRegId = value;
        }

        public OrgInfoRusReplyV2 getClient() {
            return client;
        }

        public void setClient(OrgInfoRusReplyV2 value) {
            this.client = value;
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
