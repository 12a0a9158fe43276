/*
 * Holds a product record of the ProductInfoReply_v2 schema type, mapped by JAXB field access so
 * each child element lands in its like-named field. The accessor pairs just read or replace those
 * fields. Besides the unit type, type, names, alcohol code, capacity, alcohol volume and
 * ProductVCode, it nests an optional Producer as an OrgInfoReplyV2 object, so one unmarshal call
 * fills a two-level tree. Child elements may come in any order because propOrder is empty. The
 * locator records where the element sat in the source XML.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductInfoReply_v2", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
    
})
public class ProductInfoReplyV2 implements Locatable
{

    // The required flag only affects the schema. Without validation, a missing element leaves this
    // field null.
    @XmlElement(name = "UnitType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    @XmlSchemaType(name = "string")
    protected WbUnitTypeProductV2 unitType;
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    @XmlSchemaType(name = "string")
    protected ProductTypeV2 type;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected String shortName;
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String alcCode;
    // Exact decimal. Like alcVolume, it is null rather than zero when the element is missing, so
    // arithmetic on it needs a null check first.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal capacity;
    @XmlElement(name = "AlcVolume", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal alcVolume;
    // Optional: when the Producer element is absent this stays null, so code that walks into the
    // producer's fields must check it first.
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected OrgInfoReplyV2 producer;
    @XmlElement(name = "ProductVCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String productVCode;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public WbUnitTypeProductV2 getUnitType()
    {
        return unitType;
    }

    public void setUnitType(WbUnitTypeProductV2 value)
    {
        this.unitType = value;
    }

    public ProductTypeV2 getType()
    {
        return type;
    }

    public void setType(ProductTypeV2 value)
    {
        this.type = value;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String value)
    {
        this.fullName = value;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String value)
    {
        this.shortName = value;
    }

    public String getAlcCode()
    {
        return alcCode;
    }

    public void setAlcCode(String value)
    {
        this.alcCode = value;
    }

    public BigDecimal getCapacity()
    {
        return capacity;
    }

    public void setCapacity(BigDecimal value)
    {
        this.capacity = value;
    }

    public BigDecimal getAlcVolume()
    {
        return alcVolume;
    }

    public void setAlcVolume(BigDecimal value)
    {
        this.alcVolume = value;
    }

    public OrgInfoReplyV2 getProducer()
    {
        return producer;
    }

    // Stores the given reference as is, so later changes to that OrgInfoReplyV2 object are seen
    // through this record.
    public void setProducer(OrgInfoReplyV2 value)
    {
        this.producer = value;
    }

    public String getProductVCode()
    {
        return productVCode;
    }

    public void setProductVCode(String value)
    {
        this.productVCode = value;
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
