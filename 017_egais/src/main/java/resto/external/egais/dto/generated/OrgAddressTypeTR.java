package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Address of a carrier.
 * No code reads or writes its children, so none are bound here; unmarshalling skips them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgAddressTypeTR", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {

})
public class OrgAddressTypeTR implements Locatable {

    // Filled with the element's source position during unmarshalling and excluded from output;
    // null when the instance was created in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
