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
 * <p>Java class for Bottle complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Bottle", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", propOrder = {
        "barcode",
        "ean",
        "price"
})
public class BottleV4
        implements Locatable {

    // All three elements are required by the schema, but nothing here stops a null value from
    // being set before marshalling.
    @XmlElement(name = "Barcode", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String barcode;
    // Bound in the ChequeV4 namespace, which separates this type from BottleV3 despite the
    // identical shape.
    @XmlElement(name = "EAN", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String ean;
    // Kept as BigDecimal so the price is carried without binary rounding.
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected BigDecimal price;
    // Records where this element came from in the parsed input; excluded from marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the barcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Sets the value of the barcode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBarcode(String value) {
        this.barcode = value;
    }

    /**
     * Gets the value of the ean property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEAN() {
        return ean;
    }

    /**
     * Sets the value of the ean property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEAN(String value) {
        this.ean = value;
    }

    /**
     * Gets the value of the price property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    // Null unless the object was produced by unmarshalling with location tracking.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
