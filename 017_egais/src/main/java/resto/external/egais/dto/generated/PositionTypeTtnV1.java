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
 * <p>Java class for PositionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", propOrder = {

})
public class PositionTypeTtnV1
    implements Locatable
{

    // Maps the required Product element. JAXB does not enforce required on unmarshal by default,
    // so this may still be null after reading a document that lacks it.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected ProductInfo product;
    // Optional element; stays null when Pack_ID is absent from the XML.
    @XmlElement(name = "Pack_ID", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String packID;
    // BigDecimal keeps the exact decimal text of the document, so 1.50 keeps its scale of 2 and is
    // not rounded through a double.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected BigDecimal quantity;
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected BigDecimal price;
    // Optional element; stays null when Party is absent.
    @XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String party;
    // Required by the schema, but not checked here; a missing element leaves it null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected String identity;
    // The empty propOrder above maps to xs:all, so these elements may appear in any order in the
    // XML.
    @XmlElement(name = "InformA", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected InformAType informA;
    @XmlElement(name = "InformB", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", required = true)
    protected InformBType informB;
    // Filled by the JAXB runtime with the position in the source document; it is never written to
    // XML because of XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfo }
     *     
     */
    public ProductInfo getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfo }
     *     
     */
    public void setProduct(ProductInfo value) {
        this.product = value;
    }

    /**
     * Gets the value of the packID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackID() {
        return packID;
    }

    /**
     * Sets the value of the packID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackID(String value) {
        this.packID = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the price property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    /**
     * Gets the value of the party property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParty() {
        return party;
    }

    /**
     * Sets the value of the party property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParty(String value) {
        this.party = value;
    }

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the informA property.
     * 
     * @return
     *     possible object is
     *     {@link InformAType }
     *     
     */
    public InformAType getInformA() {
        return informA;
    }

    /**
     * Sets the value of the informA property.
     * 
     * @param value
     *     allowed object is
     *     {@link InformAType }
     *     
     */
    public void setInformA(InformAType value) {
        this.informA = value;
    }

    /**
     * Gets the value of the informB property.
     * 
     * @return
     *     possible object is
     *     {@link InformBType }
     *     
     */
    public InformBType getInformB() {
        return informB;
    }

    /**
     * Sets the value of the informB property.
     * 
     * @param value
     *     allowed object is
     *     {@link InformBType }
     *     
     */
    public void setInformB(InformBType value) {
        this.informB = value;
    }

    // Returns null for objects built in code rather than unmarshalled, since only the runtime sets
    // the locator.
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime while unmarshalling; setting it by hand only changes what
    // sourceLocation reports.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
