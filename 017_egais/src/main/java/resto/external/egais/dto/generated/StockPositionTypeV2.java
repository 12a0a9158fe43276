/*
 * Carries one stock position from the ReplyRests_v2 reply: a nested ProductInfoReplyV2, a
 * quantity, the InformF1RegId and InformF2RegId identifiers, and the alcPercent, alcPercentMin and
 * alcPercentMax values. JAXB binds the fields directly, and the getters and setters only pass the
 * same references in and out. A caller that reads the three percent values must expect null,
 * because those elements are not marked required.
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
 * The Mini and V1 classes use the same type name, so the namespace alone separates the mappings.
 * The empty propOrder leaves the child order free.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StockPositionType", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", propOrder = {})
public class StockPositionTypeV2 implements Locatable
{

    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", required = true)
    protected ProductInfoReplyV2 product;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", required = true)
    protected BigDecimal quantity;
    // These two elements need explicit names because their capitalisation differs from the field
    // names.
    @XmlElement(name = "InformF1RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", required = true)
    protected String informF1RegId;
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2", required = true)
    protected String informF2RegId;
    // No name is given, so the element is read and written as alcPercent. It carries no required
    // flag, so the field stays null when a reply omits it. The same holds for alcPercentMin and
    // alcPercentMax.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2")
    protected BigDecimal alcPercent;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2")
    protected BigDecimal alcPercentMin;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyRests_v2")
    protected BigDecimal alcPercentMax;
    // The JAXB runtime sets this source position while it unmarshals. The field is transient, so
    // it never appears in marshalled XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public ProductInfoReplyV2 getProduct()
    {
        return product;
    }

    
    public void setProduct(ProductInfoReplyV2 value)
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

    
    public String getInformF1RegId()
    {
        return informF1RegId;
    }

    
    public void setInformF1RegId(String value)
    {
        this.informF1RegId = value;
    }

    
    public String getInformF2RegId()
    {
        return informF2RegId;
    }

    
    public void setInformF2RegId(String value)
    {
        this.informF2RegId = value;
    }

    
    public BigDecimal getAlcPercent()
    {
        return alcPercent;
    }

    
    public void setAlcPercent(BigDecimal value)
    {
        this.alcPercent = value;
    }

    
    public BigDecimal getAlcPercentMin()
    {
        return alcPercentMin;
    }

    
    public void setAlcPercentMin(BigDecimal value)
    {
        this.alcPercentMin = value;
    }

    
    public BigDecimal getAlcPercentMax()
    {
        return alcPercentMax;
    }

    
    public void setAlcPercentMax(BigDecimal value)
    {
        this.alcPercentMax = value;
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
