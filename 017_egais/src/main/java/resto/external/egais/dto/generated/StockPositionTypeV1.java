/*
 * Carries one stock position from the ReplyRests reply: a nested ProductInfo in place of a bare
 * product code, a quantity, and the InformARegId and InformBRegId identifiers. JAXB binds the
 * fields directly, and the accessors give callers the same values. The locator records where the
 * element sat in the parsed document.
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
 * The Mini and V2 classes share the StockPositionType name, so the namespace alone separates this
 * mapping from theirs. The empty propOrder accepts the children in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StockPositionType", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", propOrder = {})
public class StockPositionTypeV1 implements Locatable
{

    // JAXB unmarshals the Product child into a whole ProductInfo object, so getProduct returns
    // that nested object. It returns null if the element was absent.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", required = true)
    protected ProductInfo product;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "InformARegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", required = true)
    protected String informARegId;
    @XmlElement(name = "InformBRegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests", required = true)
    protected String informBRegId;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public ProductInfo getProduct()
    {
        return product;
    }

    
    public void setProduct(ProductInfo value)
    {
        this.product = value;
    }

    
    public BigDecimal getQuantity()
    {
        return quantity;
    }

    
    public void setQuantity(BigDecimal value)
    {
        this.quantity = value;
    }

    
    public String getInformARegId()
    {
        return informARegId;
    }

    
    public void setInformARegId(String value)
    {
        this.informARegId = value;
    }

    
    public String getInformBRegId()
    {
        return informBRegId;
    }

    
    public void setInformBRegId(String value)
    {
        this.informBRegId = value;
    }

    
    public Locator sourceLocation()
    {
        return locator;
    }

    
    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
