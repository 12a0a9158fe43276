/*
 * Holds one InformF2Item element with the form 2 data of a batch; besides it, the wrapper adds
 * only the locator.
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
 * Form 2 of a batch, version 2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformF2Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {

})
public class InformF2Type implements Locatable {

    // Required in the schema, but when the element is absent the getter returns null, so callers
    // have to check before reading the item.
    @XmlElement(name = "InformF2Item", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected InformF2TypeItem informF2Item;
    // Source position from unmarshalling; it is never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public InformF2TypeItem getInformF2Item() {
        return informF2Item;
    }

    public void setInformF2Item(InformF2TypeItem value) {
        this.informF2Item = value;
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
