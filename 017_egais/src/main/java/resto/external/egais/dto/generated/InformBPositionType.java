/*
 * Pairs a position identity with the form B registration id assigned to it. Both children are
 * required strings, read in any order because propOrder is empty, and a missing one stays null
 * after unmarshalling.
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
 * Position of a waybill registration: the position identity and its form B registration id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformBPositionType", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", propOrder = {

})
public class InformBPositionType implements Locatable {

    // Identity is kept as the raw string from the XML; no trimming or format check happens here.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
    protected String identity;
    // InformBRegId is bound in the same namespace as Identity.
    @XmlElement(name = "InformBRegId", namespace = "http://fsrar.ru/WEGAIS/TTNInformBReg", required = true)
    protected String informBRegId;
    // Holds the source position after unmarshalling; it is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public String getInformBRegId() {
        return informBRegId;
    }

    public void setInformBRegId(String value) {
        this.informBRegId = value;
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
