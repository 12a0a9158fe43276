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
 * <p>Java class for PositionClaimType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PositionClaimType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="VidAP171fz" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="alcPercent" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="QuantityDal" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="Capacity" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SampleFSM" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Quantity" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionClaimType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", propOrder = {

})
public class PositionClaimType
    implements Locatable
{

    // The Java name is vidAP171Fz, but the XML element is VidAP171fz; the name attribute keeps the
    // lowercase fz on the wire.
    @XmlElement(name = "VidAP171fz", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String vidAP171Fz;
    // No name is given, so the element name comes from the field, alcPercent; renaming the field
    // would rename the XML element.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal alcPercent;
    // BigDecimal keeps the exact decimal text scale, so 1.50 stays 1.50 rather than becoming a
    // binary fraction.
    @XmlElement(name = "QuantityDal", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal quantityDal;
    // Capacity, quantityDal and quantity are stored independently; nothing here keeps them
    // consistent with each other.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal capacity;
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String identity;
    @XmlElement(name = "SampleFSM", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String sampleFSM;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected String markType;
    // Required decimal; no sign or range check is done in this class.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM", required = true)
    protected BigDecimal quantity;
    // Filled by the JAXB runtime during unmarshalling; transient, so never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the vidAP171Fz property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVidAP171Fz() {
        return vidAP171Fz;
    }

    /**
     * Sets the value of the vidAP171Fz property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVidAP171Fz(String value) {
        this.vidAP171Fz = value;
    }

    /**
     * Gets the value of the alcPercent property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercent() {
        return alcPercent;
    }

    /**
     * Sets the value of the alcPercent property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercent(BigDecimal value) {
        this.alcPercent = value;
    }

    /**
     * Gets the value of the quantityDal property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantityDal() {
        return quantityDal;
    }

    /**
     * Sets the value of the quantityDal property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantityDal(BigDecimal value) {
        this.quantityDal = value;
    }

    /**
     * Gets the value of the capacity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCapacity() {
        return capacity;
    }

    /**
     * Sets the value of the capacity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCapacity(BigDecimal value) {
        this.capacity = value;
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
     * Gets the value of the sampleFSM property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSampleFSM() {
        return sampleFSM;
    }

    /**
     * Sets the value of the sampleFSM property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSampleFSM(String value) {
        this.sampleFSM = value;
    }

    /**
     * Gets the value of the markType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMarkType() {
        return markType;
    }

    /**
     * Sets the value of the markType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMarkType(String value) {
        this.markType = value;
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

    // Null for objects built in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
