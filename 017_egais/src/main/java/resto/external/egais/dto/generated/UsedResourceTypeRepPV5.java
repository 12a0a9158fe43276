/*
 * Maps one used-resource entry of the version-5 produced-product report to and from XML through
 * JAXB field access. Its fields and accessors match UsedResourceTypeRepPV4, but every element is
 * bound to the version-5 namespace. JAXB reads and writes the fields directly. The getters and
 * setters pass references through unchanged, so a caller holding the returned product object
 * shares it with this instance.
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
 * propOrder is empty, so no fixed order of child elements is declared.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UsedResourceType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", propOrder = {

})
public class UsedResourceTypeRepPV5
        implements Locatable {

    // required=true is recorded in the mapping only. Without a schema set on the unmarshaller, a
    // missing element leaves the field null rather than failing.
    @XmlElement(name = "IdentityRes", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
    protected String identityRes;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
    protected ProductInfoV2 product;
    @XmlElement(name = "RegForm2", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
    protected String regForm2;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
    protected BigDecimal quantity;
    // Optional element. It is null unless the input carries MarkInfo or a caller sets it.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
    protected AMCforDocType markInfo;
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

    // Returns the position captured during unmarshalling, or null for instances built in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
