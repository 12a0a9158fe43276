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
 * Empty propOrder maps to an xs:all group, so Identity, Product and Quantity may appear in any
 * order on input and no order is imposed on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActChargeOnShopPositionType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", propOrder = {
        
})
public class ActChargeOnShopPositionType
        implements Locatable
{

    // Marked required, yet nothing here rejects a null; the check only happens when the marshaller
    // validates against the schema.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
    protected String identity;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
    protected ProductInfoV2 product;
    // Kept as BigDecimal so decimal quantities keep their exact scale; for example 1.50 stays 1.50
    // rather than becoming a binary double.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", required = true)
    protected BigDecimal quantity;
    // Filled by the unmarshaller with the element's position in the source document and never
    // written back out, so it is null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoV2 }
     *     
     */
    public ProductInfoV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoV2 }
     *     
     */
    public void setProduct(ProductInfoV2 value) {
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

    /**
     * Gets the value of the locator property.
     * 
     */
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime during unmarshalling; setting it by hand only changes what
    // sourceLocation reports.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
