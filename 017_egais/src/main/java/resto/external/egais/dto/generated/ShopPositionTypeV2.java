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
 * Same local type name as ShopPositionTypeMini, kept apart by its own namespace; the empty
 * propOrder allows either child order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShopPositionType", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2", propOrder = {

})
public class ShopPositionTypeV2
    implements Locatable
{

    // Nested product description; null when absent without validation.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2", required = true)
    protected ProductInfoReplyV2 product;
    // BigDecimal preserves the quantity exactly as written in XML.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2", required = true)
    protected BigDecimal quantity;
    // Filled only during unmarshalling; transient so it is never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoReplyV2 }
     *     
     */
    public ProductInfoReplyV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoReplyV2 }
     *     
     */
    public void setProduct(ProductInfoReplyV2 value) {
        this.product = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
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
