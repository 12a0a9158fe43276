/*
 * Maps a version 3 cheque in the ChequeV3 namespace: an optional identity, an optional Header and
 * HeaderTTN, and a required Content. Content keeps one list in which Bottle and Nomark elements
 * stay in document order. Each element becomes a BottleV3 or a NomarkV3 according to its name.
 * Both classes record their source location through a Locator field when unmarshalled.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChequeV3Type", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", propOrder = {
    "identity",
    "header",
    "headerTTN",
    "content"
})
public class ChequeV3Type
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ChequeV3")
    protected String identity;
    // Header and HeaderTTN are each optional. The code sets either, both or neither and does not
    // require one of them.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ChequeV3")
    protected HeaderV3 header;
    @XmlElement(name = "HeaderTTN", namespace = "http://fsrar.ru/WEGAIS/ChequeV3")
    protected HeaderTTNV3 headerTTN;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true)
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

    
    public HeaderV3 getHeader() {
        return header;
    }

    
    public void setHeader(HeaderV3 value) {
        this.header = value;
    }

    
    public HeaderTTNV3 getHeaderTTN() {
        return headerTTN;
    }

    
    public void setHeaderTTN(HeaderTTNV3 value) {
        this.headerTTN = value;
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

    
    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

    
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "bottleOrNomark"
    })
    public static class Content
        implements Locatable
    {

        // On reading, the element name picks the class: Bottle becomes BottleV3 and Nomark becomes
        // NomarkV3. On writing, each entry's runtime class picks the element name, so only those
        // two classes map to an element.
        @XmlElements({
            @XmlElement(name = "Bottle", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", type = BottleV3 .class),
            @XmlElement(name = "Nomark", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", type = NomarkV3 .class)
        })
        protected List<Object> bottleOrNomark;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        // Creates the list on first call and returns the live list. Because it is typed Object,
        // callers add BottleV3 or NomarkV3 objects and test each entry with instanceof when
        // reading it back.
        public List<Object> getBottleOrNomark() {
            if (bottleOrNomark == null) {
                bottleOrNomark = new ArrayList<Object>();
            }
            return this.bottleOrNomark;
        }

        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

}
