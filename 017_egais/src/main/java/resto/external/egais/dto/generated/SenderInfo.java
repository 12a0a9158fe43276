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
 * Empty propOrder means the child order is not fixed on input; the single FSRAR_ID element is read
 * through the field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SenderInfo", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", propOrder = {

})
public class SenderInfo implements Locatable {

    // Required per schema, but null if absent and validation is off.
    @XmlElement(name = "FSRAR_ID", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", required = true)
    protected String fsrarid;
    // Runtime-supplied parse position, excluded from XML output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the fsrarid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFSRARID() {
        return fsrarid;
    }

    /**
     * Sets the value of the fsrarid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFSRARID(String value) {
        this.fsrarid = value;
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
