/*
 * Wraps a single required string, the form B registration id, under the element BRegId.
 */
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
 * Reference to the form B registration of a batch.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformBTypeItem", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = {

})
public class InformBTypeItem implements Locatable {

    // The field bRegId starts lower-case, while the accessors are getBRegId and setBRegId, so bean
    // introspection sees a property named BRegId.
    @XmlElement(name = "BRegId", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected String bRegId;
    // Source position recorded on unmarshalling; @XmlTransient keeps it out of the output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getBRegId() {
        return bRegId;
    }

    public void setBRegId(String value) {
        this.bRegId = value;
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
