/*
 * Maps one position of the unfix-barcode act between XML and Java through JAXB, which reads and
 * writes the annotated fields directly. The three child elements must appear in the order
 * identity, inform2RegId, markInfo, and only Identity is marked required. While unmarshalling, the
 * runtime stores the element's source position in the locator, which never appears in the XML
 * itself.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActUnFixBarCodePositionType", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", propOrder = {
    "identity",
    "inform2RegId",
    "markInfo"
})
public class ActUnFixBarCodePositionType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode", required = true)
    protected String identity;
    @XmlElement(name = "Inform2RegId", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode")
    protected String inform2RegId;
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActUnFixBarCode")
    protected List<AMCforDocType> markInfo;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public String getInform2RegId() {
        return inform2RegId;
    }

    public void setInform2RegId(String value) {
        this.inform2RegId = value;
    }

    // Returns the live list and creates an empty one on first access, so callers add entries to it
    // instead of assigning one. There is no setter, and a position with no MarkInfo elements
    // yields an empty list.
    public List<AMCforDocType> getMarkInfo() {
        if (markInfo == null) {
            markInfo = new ArrayList<AMCforDocType>();
        }
        return this.markInfo;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
