/*
 * Maps a version 4 cheque in the ChequeV4 namespace with the same outline as the version 3 cheque:
 * an optional identity, an optional Header and HeaderTTN, and a required Content. The Content list
 * also accepts Catering entries, which are read into CateringV4 alongside BottleV4 and NomarkV4.
 * Element order in the document is kept in that one list. Each class records its source location
 * through a Locator field.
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
@XmlType(name = "ChequeV4Type", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", propOrder = {
    "identity",
    "header",
    "headerTTN",
    "content"
})
public class ChequeV4Type
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
    protected String identity;
    // Header and HeaderTTN are both optional here, and nothing in the class makes one of them
    // required.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
    protected HeaderV4 header;
    @XmlElement(name = "HeaderTTN", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
    protected HeaderTTNV4 headerTTN;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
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

    
    public HeaderV4 getHeader() {
        return header;
    }

    
    public void setHeader(HeaderV4 value) {
        this.header = value;
    }

    
    public HeaderTTNV4 getHeaderTTN() {
        return headerTTN;
    }

    
    public void setHeaderTTN(HeaderTTNV4 value) {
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
        "bottleOrNomarkOrCatering"
    })
    public static class Content
        implements Locatable
    {

        // The element name chooses the class on reading: Bottle becomes BottleV4, Nomark becomes
        // NomarkV4 and Catering becomes CateringV4. On writing, each entry's class chooses the
        // element name, so only these three classes map to an element.
        @XmlElements({
            @XmlElement(name = "Bottle", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", type = BottleV4 .class),
            @XmlElement(name = "Nomark", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", type = NomarkV4 .class),
            @XmlElement(name = "Catering", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", type = CateringV4 .class)
        })
        protected List<Object> bottleOrNomarkOrCatering;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        
        // Creates the list on first call and hands back the live list, never null. Entries must be
        // told apart with instanceof; for example, a cheque with two bottles and one catering line
        // yields three entries in document order.
        public List<Object> getBottleOrNomarkOrCatering() {
            if (bottleOrNomarkOrCatering == null) {
                bottleOrNomarkOrCatering = new ArrayList<Object>();
            }
            return this.bottleOrNomarkOrCatering;
        }

        // Null unless this Content was unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        
        public void setSourceLocation(final Locator newLocator) {
            locator = newLocator;
        }

    }

}
