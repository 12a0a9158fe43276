/*
 * Holds one position of an ActReceiptOnlineOrder document for JAXB: an identity, a ProductInfoV2
 * product, a quantity and a sale sum. All four are marked required and bound through the fields. A
 * locator records where the position was read from.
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
 * The empty propOrder lets the four elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "ActReceiptOnlineOrderPositionType",
        namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder",
        propOrder = {

        }
)
public class ActReceiptOnlineOrderPositionType
        implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected String identity;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected ProductInfoV2 product;
    // Quantity and SumSale are BigDecimal, so decimal values keep their exact digits. The setters
    // accept any value, including null or a negative number.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected BigDecimal sumSale;
    // JAXB sets this during unmarshalling; XmlTransient keeps it out of the output. It stays null
    // for positions built in code.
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public BigDecimal getSumSale() {
        return sumSale;
    }

    public void setSumSale(BigDecimal value) {
        this.sumSale = value;
    }

    public Locator sourceLocation() {
        return locator;
    }
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
