/*
 * Holds one product record of the ProductInfoAsiiu_v2 schema type as a plain JAXB bean. With field
 * access, the unmarshaller writes each child element of the ProductRef_v2 namespace straight into
 * its protected field. Callers then read or replace those fields through the getter/setter pairs,
 * which add no checks, copies or defaults. The empty propOrder lets the child elements appear in
 * any order, and unlike the reply types this one carries no Producer element. The locator holds
 * the element's position in the source document and is never written back to XML.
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
@XmlType(name = "ProductInfoAsiiu_v2", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
    
})
public class ProductInfoAsiiuV2 implements Locatable
{

    // Marked required, but that only shapes the schema. Without schema validation on the
    // unmarshaller, a missing UnitType leaves this field null, so readers must check it.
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
    // Kept as a BigDecimal so the decimal text is held exactly, scale included. For example,
    // "0.500" reads back with scale 3, so equals() treats it as different from 0.5 while
    // compareTo() returns 0.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal capacity;
    @XmlElement(name = "AlcVolume", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal alcVolume;
    @XmlElement(name = "ProductVCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String productVCode;
    // Filled by the JAXB runtime during unmarshalling and kept out of the mapping by
    // @XmlTransient. It stays null on instances created with new until setSourceLocation is
    // called.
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

    public String getProductVCode()
    {
        return productVCode;
    }

    public void setProductVCode(String value)
    {
        this.productVCode = value;
    }

    // Implements Locatable by returning the recorded source position, which may be null.
    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }

}
