package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for boxamcType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "boxamcType", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
        "boxnumber",
        "amclist"
})
public class BoxamcType
        implements Locatable {

    // Optional in the schema, so null means the element is left out of the output.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected String boxnumber;
    // Optional as well; a box may have a number without a mark list, or the reverse.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected AMCforDocType amclist;
    // Source position set by the unmarshaller; never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the boxnumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBoxnumber() {
        return boxnumber;
    }

    /**
     * Sets the value of the boxnumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBoxnumber(String value) {
        this.boxnumber = value;
    }

    /**
     * Gets the value of the amclist property.
     *
     * @return possible object is
     * {@link AMCforDocType }
     */
    public AMCforDocType getAmclist() {
        return amclist;
    }

    /**
     * Sets the value of the amclist property.
     *
     * @param value allowed object is
     *              {@link AMCforDocType }
     */
    public void setAmclist(AMCforDocType value) {
        this.amclist = value;
    }

    // Null for instances created in code rather than parsed.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
