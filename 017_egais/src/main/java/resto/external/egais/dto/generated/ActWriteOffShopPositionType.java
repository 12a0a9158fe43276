/*
 * Binds one position of the version-2 shop write-off act, with an identity, a product description,
 * a quantity, an optional sale sum and an optional mark code. Unlike the ActWriteOff positions, it
 * embeds the product itself instead of an F1/F2 or InformB reference. The empty property order
 * means the child elements are accepted in any order.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWriteOffShopPositionType", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", propOrder = {

})
public class ActWriteOffShopPositionType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
    protected String identity;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
    protected ProductInfoV2 product;
    // A required BigDecimal keeps the decimal text as written. For example, 1.500 keeps scale 3
    // and so differs from 1.5 under equals, so comparisons should use compareTo.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2")
    protected BigDecimal sumSale;
    // Typed as MarkCodeInfoType, not the AMCforDocType used by the version-3 and version-4
    // ActWriteOff positions, so mark data from those positions cannot be assigned here directly.
    @XmlElement(name = "MarkCodeInfo", namespace = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2")
    protected MarkCodeInfoType markCodeInfo;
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

    public MarkCodeInfoType getMarkCodeInfo() {
        return markCodeInfo;
    }

    public void setMarkCodeInfo(MarkCodeInfoType value) {
        this.markCodeInfo = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
