/*
 * Maps one used-resource entry of the version-4 produced-product report to and from XML through
 * JAXB field access. It has the same four elements as UsedResourceTypeRepPV3, bound to the
 * version-4 namespace, plus an optional MarkInfo child. Unmarshalling fills the fields directly
 * and marshalling reads them. The accessors only store and return references, with no validation
 * or copying.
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
 * An empty propOrder imposes no element sequence on this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UsedResourceType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", propOrder = {

})
public class UsedResourceTypeRepPV4
        implements Locatable {

    @XmlElement(name = "IdentityRes", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
    protected String identityRes;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
    protected ProductInfoV2 product;
    @XmlElement(name = "RegForm2", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
    protected String regForm2;
    // BigDecimal keeps the decimal text exactly as written: "1.500" unmarshals with scale 3 and is
    // written back as "1.500", not "1.5".
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4", required = true)
    protected BigDecimal quantity;
    // MarkInfo is optional. When the element is absent this stays null, and a null value is not
    // written on output.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
    protected AMCforDocType markInfo;
    // The JAXB runtime stores the SAX Locator here while unmarshalling, so errors can point to a
    // line and column. XmlTransient excludes it from the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentityRes() {
        return identityRes;
    }

    public void setIdentityRes(String value) {
        this.identityRes = value;
    }

    public ProductInfoV2 getProduct() {
        return product;
    }

    public void setProduct(ProductInfoV2 value) {
        this.product = value;
    }

    public String getRegForm2() {
        return regForm2;
    }

    public void setRegForm2(String value) {
        this.regForm2 = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public AMCforDocType getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(AMCforDocType value) {
        this.markInfo = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
