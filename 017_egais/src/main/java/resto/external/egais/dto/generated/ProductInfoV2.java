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

/**
 * <p>Java class for ProductInfo_v2 complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProductInfo_v2"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;all&gt;
 *         &lt;element name="UnitType" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}WbUnitTypeProduct_v2"/&gt;
 *         &lt;element name="Type" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}ProductType_v2" minOccurs="0"/&gt;
 *         &lt;element name="FullName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="ShortName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="AlcCode" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Capacity" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="AlcVolume" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/&gt;
 *         &lt;element name="Producer" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}OrgInfo_v2"/&gt;
 *         &lt;element name="ProductVCode" type="{http://fsrar.ru/WEGAIS/ProductRef_v2}RequiredAlcoholCode_v2"/&gt;
 *       &lt;/all&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductInfo_v2", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {

})
public class ProductInfoV2 implements Locatable
{

    // The schema uses xs:all with an empty propOrder, so JAXB accepts these child elements in any
    // order; required = true marks UnitType, FullName, AlcCode, Producer and ProductVCode as
    // mandatory in the schema.
    @XmlElement(name = "UnitType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    @XmlSchemaType(name = "string")
    protected WbUnitTypeProductV2 unitType;
    // Optional element; stays null when Type is absent from the document.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    @XmlSchemaType(name = "string")
    protected ProductTypeV2 type;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected String shortName;
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String alcCode;
    // Optional decimal; null when Capacity is absent, so callers must check before arithmetic.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal capacity;
    // Optional decimal like Capacity; null means the element was not present, not zero.
    @XmlElement(name = "AlcVolume", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
    protected BigDecimal alcVolume;
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected OrgInfoV2 producer;
    @XmlElement(name = "ProductVCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String productVCode;
    // Filled by the JAXB runtime with the source position during unmarshalling; it is never
    // written to XML, so it is null on objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the unitType property.
     * 
     * @return
     *     possible object is
     *     {@link WbUnitTypeProductV2 }
     *     
     */
    public WbUnitTypeProductV2 getUnitType() {
        return unitType;
    }

    /**
     * Sets the value of the unitType property.
     * 
     * @param value
     *     allowed object is
     *     {@link WbUnitTypeProductV2 }
     *     
     */
    public void setUnitType(WbUnitTypeProductV2 value) {
        unitType = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link ProductTypeV2 }
     *     
     */
    public ProductTypeV2 getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductTypeV2 }
     *     
     */
    public void setType(ProductTypeV2 value) {
        type = value;
    }

    /**
     * Gets the value of the fullName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the value of the fullName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFullName(String value) {
        fullName = value;
    }

    /**
     * Gets the value of the shortName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the value of the shortName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortName(String value) {
        shortName = value;
    }

    /**
     * Gets the value of the alcCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlcCode() {
        return alcCode;
    }

    /**
     * Sets the value of the alcCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlcCode(String value) {
        alcCode = value;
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
        capacity = value;
    }

    /**
     * Gets the value of the alcVolume property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcVolume() {
        return alcVolume;
    }

    /**
     * Sets the value of the alcVolume property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcVolume(BigDecimal value) {
        alcVolume = value;
    }

    /**
     * Gets the value of the producer property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoV2 }
     *     
     */
    public OrgInfoV2 getProducer() {
        return producer;
    }

    /**
     * Sets the value of the producer property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoV2 }
     *     
     */
    public void setProducer(OrgInfoV2 value) {
        producer = value;
    }

    /**
     * Gets the value of the productVCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductVCode() {
        return productVCode;
    }

    /**
     * Sets the value of the productVCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductVCode(String value) {
        productVCode = value;
    }

    // Returns the source position recorded while unmarshalling, or null when the object was not
    // read from XML.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime to record the source position; callers setting it by hand only
    // change what sourceLocation reports.
    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }

}
