package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Position of the registration of an inventory act (form 2).
 * No code reads or writes its children, so none are bound here; unmarshalling skips them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformInvPositionType", namespace = "http://fsrar.ru/WEGAIS/ActInventoryInformF2Reg", propOrder = {

})
public class InformInvPositionTypeF2Reg implements Locatable {

    // The unmarshaller fills this with the element's position in the source document. XmlTransient
    // keeps it out of marshalled XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    @Override
    public Locator sourceLocation() {
        // Null until an unmarshaller or setSourceLocation sets it, as for an instance built in
        // code.
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
