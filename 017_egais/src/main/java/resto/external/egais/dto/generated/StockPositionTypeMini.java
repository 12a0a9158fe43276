/*
 * Carries one stock position from the ReplyRests_Mini reply: an AlcCode, a quantity and the
 * Inform1RegId and Inform2RegId identifiers. JAXB reads and writes the fields directly, and the
 * getters and setters expose the same values to the rest of the program.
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
 * StockPositionTypeV1 and StockPositionTypeV2 also use the type name StockPositionType, so only
 * the namespace keeps the three mappings apart. Changing the namespace here could make them clash.
 * The empty propOrder leaves the order of the child elements unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StockPositionType", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", propOrder = {})
public class StockPositionTypeMini implements Locatable
{

    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", required = true)
    protected String alcCode;
    // Quantity is a BigDecimal, so a fractional stock amount is parsed exactly.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "Inform1RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", required = true)
    protected String inform1RegId;
    @XmlElement(name = "Inform2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRests_Mini", required = true)
    protected String inform2RegId;
    // JAXB fills this with the source position when it unmarshals the element, and sourceLocation
    // returns it. It is never written back to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public String getAlcCode()
    {
        return alcCode;
    }

    
    public void setAlcCode(String value)
    {
        this.alcCode = value;
    }

    
    public BigDecimal getQuantity()
    {
        return quantity;
    }

    
    public void setQuantity(BigDecimal value)
    {
        this.quantity = value;
    }

    
    public String getInform1RegId()
    {
        return inform1RegId;
    }

    
    public void setInform1RegId(String value)
    {
        this.inform1RegId = value;
    }

    
    public String getInform2RegId()
    {
        return inform2RegId;
    }

    
    public void setInform2RegId(String value)
    {
        this.inform2RegId = value;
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
