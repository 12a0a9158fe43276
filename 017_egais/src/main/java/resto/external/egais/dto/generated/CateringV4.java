/*
 * Maps one Catering line of a ChequeV4 cheque: a required barcode, an optional EAN, and a required
 * price and volume, written in that order as elements of the ChequeV4 namespace. JAXB accesses the
 * fields directly, and the locator records where the element was read.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Catering", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", propOrder = {
    "barcode",
    "ean",
    "price",
    "volume"
})
public class CateringV4
    implements Locatable
{

    @XmlElement(name = "Barcode", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String barcode;
    @XmlElement(name = "EAN", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
    protected String ean;
    // BigDecimal keeps the decimal text's exact scale, so a price of 150.50 stays 150.50 rather
    // than becoming a binary double.
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected BigDecimal price;
    // XmlSchemaType declares the volume as xs:positiveInteger. Neither the field nor setVolume
    // checks that range, so any BigInteger is stored as given.
    @XmlElement(name = "Volume", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger volume;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public String getBarcode() {
        return barcode;
    }

    
    public void setBarcode(String value) {
        this.barcode = value;
    }

    
    public String getEAN() {
        return ean;
    }

    
    public void setEAN(String value) {
        this.ean = value;
    }

    
    public BigDecimal getPrice() {
        return price;
    }

    
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    
    public BigInteger getVolume() {
        return volume;
    }

    
    public void setVolume(BigInteger value) {
        this.volume = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    
    public void setSourceLocation(final Locator newLocator) {
        locator = newLocator;
    }

}
