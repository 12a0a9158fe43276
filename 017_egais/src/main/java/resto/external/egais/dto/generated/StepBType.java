/*
 * Holds one stepBType record: a level number, the Form2 and parentForm2 identifiers, shipper,
 * consignee, WBRegId and an amount. JAXB fills the protected fields directly when it unmarshals
 * and reads them when it marshals, writing the elements in the propOrder sequence. The getters and
 * setters hand the same references to Java callers. The locator records where in the parsed XML
 * the element was read.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * FIELD access makes JAXB bind every non-transient field, so renaming a getter such as getWBRegId
 * leaves the XML unchanged. Renaming a field that has no explicit name changes the XML. propOrder
 * fixes the output order: lev is written first and amount last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stepBType", namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", propOrder = {
    "lev",
    "form2",
    "parentForm2",
    "shipper",
    "consignee",
    "wbRegId",
    "amount"
})
public class StepBType implements Locatable
{

    // An element with no name attribute takes its field name, so this one is read and written as
    // lev. BigInteger holds an integer of any size. The required flag only marks the element as
    // mandatory in the mapping, since setLev still accepts null.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected BigInteger lev;
    @XmlElement(name = "Form2", namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected String form2;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected String parentForm2;
    @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected String shipper;
    @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected String consignee;
    @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected String wbRegId;
    // BigDecimal keeps the amount exactly as written, with none of the binary rounding a double
    // would apply.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyParentHistForm2", required = true)
    protected BigDecimal amount;
    // The JAXB runtime sets this to the SAX position of the element while it unmarshals, and
    // XmlTransient keeps it out of the output. It stays null for an object built in code unless
    // setSourceLocation is called.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    
    public BigInteger getLev()
    {
        return lev;
    }

    
    public void setLev(BigInteger value)
    {
        this.lev = value;
    }

    
    public String getForm2()
    {
        return form2;
    }

    
    public void setForm2(String value)
    {
        this.form2 = value;
    }

    
    public String getParentForm2()
    {
        return parentForm2;
    }

    
    public void setParentForm2(String value)
    {
        this.parentForm2 = value;
    }

    
    public String getShipper()
    {
        return shipper;
    }

    
    public void setShipper(String value)
    {
        this.shipper = value;
    }

    
    public String getConsignee()
    {
        return consignee;
    }

    
    public void setConsignee(String value)
    {
        this.consignee = value;
    }

    
    public String getWBRegId()
    {
        return wbRegId;
    }

    
    public void setWBRegId(String value)
    {
        this.wbRegId = value;
    }

    
    public BigDecimal getAmount()
    {
        return amount;
    }

    
    public void setAmount(BigDecimal value)
    {
        this.amount = value;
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
