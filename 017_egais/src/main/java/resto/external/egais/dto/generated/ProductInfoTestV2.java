/*
 * Wraps a product record that comes as a Domestic form (ProductInfoRusV2), a Foreign form
 * (ProductInfoForeignV2), or both. It is bound by JAXB field access, and the locator marks the
 * element's source position.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Unlike the other product types in these files, propOrder is fixed here, so Domestic is written
 * before Foreign when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductInfoTest_v2", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
    "domestic",
    "foreign"
})
public class ProductInfoTestV2 implements Locatable
{

    // Both branches are optional and nothing here keeps them exclusive. Either, both or neither
    // may be non-null, so readers check each one.
    @XmlElement(name = "Domestic", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected ProductInfoRusV2 domestic;
    @XmlElement(name = "Foreign", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected ProductInfoForeignV2 foreign;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public ProductInfoRusV2 getDomestic()
    {
        return domestic;
    }

    public void setDomestic(ProductInfoRusV2 value)
    {
        this.domestic = value;
    }

    public ProductInfoForeignV2 getForeign()
    {
        return foreign;
    }

    public void setForeign(ProductInfoForeignV2 value)
    {
        this.foreign = value;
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
