package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for RequestAddSSPPositionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RequestAddSSPPositionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Producer" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="VidCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CountryCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="FullName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ShortName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Unpacked_Flag" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="Capacity" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="PERCENT_ALC" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="PERCENT_ALC_min" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="PERCENT_ALC_max" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="FRAPID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Brand" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PackageType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestAddSSPPositionType", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", propOrder = {

})
public class RequestAddSSPPositionType implements Locatable
{

    // An all group, so the elements may come in any order; the empty propOrder must stay empty,
    // because a sequence order here would not match the schema.
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected String producer;
    // Bound to an enumeration, so text that matches none of its constants cannot be mapped and
    // leaves this field null.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    @XmlSchemaType(name = "string")
    protected ProductTypeV2 type;
    @XmlElement(name = "VidCode", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected String vidCode;
    @XmlElement(name = "CountryCode", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected String countryCode;
    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected String fullName;
    @XmlElement(name = "ShortName", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected String shortName;
    // Kept as a BigInteger because the schema type is integer; the class places no limits on which
    // values are allowed.
    @XmlElement(name = "Unpacked_Flag", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected BigInteger unpackedFlag;
    // Optional, so it is null when absent and then omitted from the output.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected BigDecimal capacity;
    // Required, whereas the min and max bounds below are optional; no check here ties the value to
    // those bounds.
    @XmlElement(name = "PERCENT_ALC", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts", required = true)
    protected BigDecimal percentalc;
    // The name has a mixed-case suffix, so the accessors are named getPERCENTALCMin and
    // setPERCENTALCMin.
    @XmlElement(name = "PERCENT_ALC_min", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected BigDecimal percentalcMin;
    @XmlElement(name = "PERCENT_ALC_max", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected BigDecimal percentalcMax;
    // Optional; a null value leaves the element out of the output.
    @XmlElement(name = "FRAPID", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected String frapid;
    @XmlElement(name = "Brand", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected String brand;
    @XmlElement(name = "PackageType", namespace = "http://fsrar.ru/WEGAIS/RequestAddProducts")
    protected String packageType;
    // The parse position, set during unmarshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the producer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProducer() {
        return producer;
    }

    /**
     * Sets the value of the producer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProducer(String value) {
        this.producer = value;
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
        // Null when the Type text did not match any enumeration constant or the element was
        // missing.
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
        this.type = value;
    }

    /**
     * Gets the value of the vidCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVidCode() {
        return vidCode;
    }

    /**
     * Sets the value of the vidCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVidCode(String value) {
        this.vidCode = value;
    }

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountryCode(String value) {
        this.countryCode = value;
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
     * Gets the value of the unpackedFlag property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getUnpackedFlag() {
        // Returns the raw integer as given, with no conversion to a boolean.
        return unpackedFlag;
    }

    /**
     * Sets the value of the unpackedFlag property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setUnpackedFlag(BigInteger value) {
        this.unpackedFlag = value;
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
        // Null means the optional Capacity element is not present.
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
     * Gets the value of the percentalc property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPERCENTALC() {
        // The accessor keeps the capitals from the element name PERCENT_ALC.
        return percentalc;
    }

    /**
     * Sets the value of the percentalc property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPERCENTALC(BigDecimal value) {
        this.percentalc = value;
    }

    /**
     * Gets the value of the percentalcMin property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPERCENTALCMin() {
        // Null means no lower bound element is present.
        return percentalcMin;
    }

    /**
     * Sets the value of the percentalcMin property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPERCENTALCMin(BigDecimal value) {
        this.percentalcMin = value;
    }

    /**
     * Gets the value of the percentalcMax property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPERCENTALCMax() {
        // Null means no upper bound element is present.
        return percentalcMax;
    }

    /**
     * Sets the value of the percentalcMax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPERCENTALCMax(BigDecimal value) {
        this.percentalcMax = value;
    }

    /**
     * Gets the value of the frapid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFRAPID() {
        return frapid;
    }

    /**
     * Sets the value of the frapid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFRAPID(String value) {
        this.frapid = value;
    }

    /**
     * Gets the value of the brand property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBrand() {
        return brand;
    }

    /**
     * Sets the value of the brand property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBrand(String value) {
        this.brand = value;
    }

    /**
     * Gets the value of the packageType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackageType() {
        return packageType;
    }

    /**
     * Sets the value of the packageType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackageType(String value) {
        this.packageType = value;
    }

    // Null unless this object came from parsing.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
