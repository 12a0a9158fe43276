/*
 * Maps one used-resource entry of the version-3 produced-product report to and from XML through
 * JAXB field access. The unmarshaller writes the annotated fields directly and the marshaller
 * reads them back. The getters and setters hand application code the same references, with no
 * conversion or checks. While parsing, the JAXB runtime also records where in the source document
 * the element sat.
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
 * The empty propOrder fixes no sequence, so the child elements are not tied to one order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UsedResourceType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", propOrder = {

})
public class UsedResourceTypeRepPV3
        implements Locatable {

    @XmlElement(name = "IdentityRes", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
    protected String identityRes;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
    protected ProductInfoV2 product;
    // RegForm2 is the only element here not marked required, so it stays null when the input omits
    // it.
    @XmlElement(name = "RegForm2", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3")
    protected String regForm2;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3", required = true)
    protected BigDecimal quantity;
    // Set by the JAXB runtime to the SAX position of the element during unmarshalling.
    // XmlTransient keeps it out of marshalled XML.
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

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
