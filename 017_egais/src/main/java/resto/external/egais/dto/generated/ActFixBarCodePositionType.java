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
 * The fixed propOrder writes Identity, Inform2RegId, then MarkInfo in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActFixBarCodePositionType", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", propOrder = {
        "identity",
        "inform2RegId",
        "markInfo"
})
public class ActFixBarCodePositionType
        implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
    protected String identity;
    @XmlElement(name = "Inform2RegId", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode", required = true)
    protected String inform2RegId;
    // Optional and repeating; an empty or never-touched list simply writes no MarkInfo elements.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ActFixBarCode")
    protected List<AMCforDocType> markInfo;
    // Source position filled while unmarshalling and never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the inform2RegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInform2RegId() {
        return inform2RegId;
    }

    /**
     * Sets the value of the inform2RegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInform2RegId(String value) {
        this.inform2RegId = value;
    }

    // Lazy creation means this never returns null, and calling it on a fresh object allocates an
    // empty list. Callers edit the returned live list because there is no setter.
    public List<AMCforDocType> getMarkInfo() {
        if (markInfo == null) {
            markInfo = new ArrayList<>();
        }
        return this.markInfo;
    }

    /**
     * Gets the value of the locator property.
     * 
     */
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the unmarshaller; it does not affect the marshalled output.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
