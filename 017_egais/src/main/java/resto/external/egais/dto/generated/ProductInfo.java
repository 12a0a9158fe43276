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
 * <p>Java class for ProductInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductInfo", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = {

})
public class ProductInfo
    implements Locatable
{

    // Optional in this type, while FullName, AlcCode and ProductVCode are required. The empty
    // propOrder maps to xs:all, so elements may come in any order.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected String identity;
    // XmlSchemaType string says that on the XML side this enum is a plain string. A value the enum
    // does not know generally unmarshals to null rather than failing.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    @XmlSchemaType(name = "string")
    protected ProductTypeV1 type;
    // Required by the schema, but JAXB does not enforce it, so it may still be null.
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected String shortName;
    // Required, and held as a String so that any leading zeros survive.
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected String alcCode;
    // Optional decimal; null when absent. Its exact scale is kept.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected BigDecimal capacity;
    // Optional decimal; null when absent.
    @XmlElement(name = "AlcVolume", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected BigDecimal alcVolume;
    // Optional. Producer and Importer share the OrgInfo type and may both be absent.
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected OrgInfo producer;
    @XmlElement(name = "Importer", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
    protected OrgInfo importer;
    // Required by the schema, but it can be null after unmarshal.
    @XmlElement(name = "ProductVCode", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected String productVCode;
    // Set by the runtime; it is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link ProductTypeV1 }
     *     
     */
    public ProductTypeV1 getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductTypeV1 }
     *     
     */
    public void setType(ProductTypeV1 value) {
        this.type = value;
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
        this.fullName = value;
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
        this.shortName = value;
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
        this.alcCode = value;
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
        this.alcVolume = value;
    }

    /**
     * Gets the value of the producer property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getProducer() {
        return producer;
    }

    /**
     * Sets the value of the producer property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setProducer(OrgInfo value) {
        this.producer = value;
    }

    /**
     * Gets the value of the importer property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getImporter() {
        return importer;
    }

    /**
     * Sets the value of the importer property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setImporter(OrgInfo value) {
        this.importer = value;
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
        this.productVCode = value;
    }

    // Null unless the object was unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    // Normally called by the JAXB runtime only.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
