/*
 * Binds one position of a version 2 waybill act for JAXB through field access, under the
 * ActTTNSingle_v2 namespace. Each child maps to one field with a getter and setter.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Position of a waybill act, version 2: the quantity actually received.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", propOrder = {

})
public class PositionTypeActV2 implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
    protected String identity;
    // Takes the place of InformBRegId in version 1. It is required by the schema only, so a
    // missing element leaves null here.
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
    protected String informF2RegId;
    // The scale is kept from the text, so "10.000" is not equals to "10" but compareTo returns 0;
    // an absent element leaves null.
    @XmlElement(name = "RealQuantity", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2", required = true)
    protected BigDecimal realQuantity;
    // Not marshalled; it records where this position was read in the source XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public String getInformF2RegId() {
        return informF2RegId;
    }

    public void setInformF2RegId(String value) {
        this.informF2RegId = value;
    }

    public BigDecimal getRealQuantity() {
        return realQuantity;
    }

    public void setRealQuantity(BigDecimal value) {
        this.realQuantity = value;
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
