/*
 * Binds one position of the version-3 write-off act, which adds an optional sale sum and mark code
 * to the identity, quantity and F1/F2 reference. Its XML type name is the same as
 * ActWriteOffPositionType's, and only the namespace tells the two apart, so the type names do not
 * clash. Child elements may come in any order because the property order is empty.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWriteOffPositionType", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", propOrder = {

})
public class ActWriteOffPositionType3
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
    protected String identity;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
    protected BigDecimal quantity;
    // Optional: it stays null when the SumSale element is absent, so readers must check it before
    // doing arithmetic.
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3")
    protected BigDecimal sumSale;
    @XmlElement(name = "InformF1F2", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
    protected InformF1F2V3 informF1F2;
    // Holds a single mark code per position, unlike the list that ActUnFixBarCodePositionType
    // uses.
    @XmlElement(name = "MarkCodeInfo", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3")
    protected AMCforDocType markCodeInfo;
    // Set by the JAXB runtime to this element's source position during unmarshalling and never
    // written out.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public BigDecimal getSumSale() {
        return sumSale;
    }

    public void setSumSale(BigDecimal value) {
        this.sumSale = value;
    }

    public InformF1F2V3 getInformF1F2() {
        return informF1F2;
    }

    public void setInformF1F2(InformF1F2V3 value) {
        this.informF1F2 = value;
    }

    public AMCforDocType getMarkCodeInfo() {
        return markCodeInfo;
    }

    public void setMarkCodeInfo(AMCforDocType value) {
        this.markCodeInfo = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
