/*
 * Binds one position of a version 2 waybill for JAXB: what is shipped, how much and at what price,
 * plus the form 1 and form 2 data. JAXB fills the fields directly while unmarshalling and reads
 * them while marshalling; the accessors only get and set them. The empty propOrder maps to an
 * unordered schema group, so no child order is fixed here.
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
 * Position of a waybill, version 2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", propOrder = {

})
public class PositionTypeTtnV2 implements Locatable {

    // Identity of the position within the waybill. The schema marks it required, but no code here
    // checks that.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected String identity;
    // Nested product description; a missing element leaves null, and callers must check for it
    // before reading its fields.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected ProductInfoV2 product;
    // Optional, so null when the waybill gives no package id.
    @XmlElement(name = "Pack_ID", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
    protected String packID;
    // Quantity and price keep the scale of the XML text; "1.50" and "1.5" differ under equals but
    // not under compareTo.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected BigDecimal price;
    // Optional batch label; null when absent.
    @XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
    protected String party;
    // Form 1 and form 2 data are nested objects that the schema requires, yet both stay null if
    // the elements are missing.
    @XmlElement(name = "InformF1", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected InformF1Type informF1;
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2", required = true)
    protected InformF2Type informF2;
    // Transient for XML; set by JAXB to where the element began in the input.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public ProductInfoV2 getProduct() {
        return product;
    }

    public void setProduct(ProductInfoV2 value) {
        this.product = value;
    }

    public String getPackID() {
        return packID;
    }

    public void setPackID(String value) {
        this.packID = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String value) {
        this.party = value;
    }

    public InformF1Type getInformF1() {
        return informF1;
    }

    public void setInformF1(InformF1Type value) {
        this.informF1 = value;
    }

    public InformF2Type getInformF2() {
        return informF2;
    }

    public void setInformF2(InformF2Type value) {
        this.informF2 = value;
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
