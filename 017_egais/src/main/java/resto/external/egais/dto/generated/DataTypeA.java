package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Empty propOrder makes the element order free; JAXB binds the fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", namespace = "http://fsrar.ru/WEGAIS/Asiiu", propOrder = {

})
public class DataTypeA
    implements Locatable
{

    // Every element marked required must be set before marshalling; JAXB writes a null field by
    // omitting it rather than throwing.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected ProductInfoAsiiuV2 product;
    // Carried as a String in XML with the date-time text converted by Adapter1; bound to
    // xs:dateTime, unlike the xs:date fields converted by Adapter2.
    @XmlElement(name = "StartDate", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date startDate;
    @XmlElement(name = "EndDate", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date endDate;
    // BigDecimal keeps the decimal scale from the XML text, so "1.50" and "1.5" are unequal under
    // equals but equal under compareTo.
    @XmlElement(name = "VbsStart", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal vbsStart;
    @XmlElement(name = "VbsEnd", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal vbsEnd;
    @XmlElement(name = "AStart", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal aStart;
    @XmlElement(name = "AEnd", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal aEnd;
    @XmlElement(name = "PercentAlc", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal percentAlc;
    // Bottle counts are bound as BigDecimal, not an integer type, so fractional values pass
    // through unchanged.
    @XmlElement(name = "BottleCountStart", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal bottleCountStart;
    @XmlElement(name = "BottleCountEnd", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal bottleCountEnd;
    @XmlElement(name = "Temperature", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected BigDecimal temperature;
    @XmlElement(name = "Mode", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected String mode;
    // Optional; null means the element is absent.
    @XmlElement(name = "Crotonaldehyd", namespace = "http://fsrar.ru/WEGAIS/Asiiu")
    protected BigDecimal crotonaldehyd;
    @XmlElement(name = "Toluene", namespace = "http://fsrar.ru/WEGAIS/Asiiu")
    protected BigDecimal toluene;
    // Transient source position; never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoAsiiuV2 }
     *     
     */
    public ProductInfoAsiiuV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoAsiiuV2 }
     *     
     */
    public void setProduct(ProductInfoAsiiuV2 value) {
        this.product = value;
    }

    /**
     * Gets the value of the startDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getStartDate() {
        // Returns the stored Date object itself, so changing it through the caller alters this
        // object.
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setStartDate(Date value) {
        // Stores the caller's Date by reference; no copy is taken.
        this.startDate = value;
    }

    /**
     * Gets the value of the endDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Sets the value of the endDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setEndDate(Date value) {
        this.endDate = value;
    }

    /**
     * Gets the value of the vbsStart property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVbsStart() {
        return vbsStart;
    }

    /**
     * Sets the value of the vbsStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVbsStart(BigDecimal value) {
        this.vbsStart = value;
    }

    /**
     * Gets the value of the vbsEnd property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVbsEnd() {
        return vbsEnd;
    }

    /**
     * Sets the value of the vbsEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVbsEnd(BigDecimal value) {
        this.vbsEnd = value;
    }

    /**
     * Gets the value of the aStart property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAStart() {
        return aStart;
    }

    /**
     * Sets the value of the aStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAStart(BigDecimal value) {
        this.aStart = value;
    }

    /**
     * Gets the value of the aEnd property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAEnd() {
        return aEnd;
    }

    /**
     * Sets the value of the aEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAEnd(BigDecimal value) {
        this.aEnd = value;
    }

    /**
     * Gets the value of the percentAlc property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPercentAlc() {
        return percentAlc;
    }

    /**
     * Sets the value of the percentAlc property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPercentAlc(BigDecimal value) {
        this.percentAlc = value;
    }

    /**
     * Gets the value of the bottleCountStart property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBottleCountStart() {
        return bottleCountStart;
    }

    /**
     * Sets the value of the bottleCountStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBottleCountStart(BigDecimal value) {
        this.bottleCountStart = value;
    }

    /**
     * Gets the value of the bottleCountEnd property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBottleCountEnd() {
        return bottleCountEnd;
    }

    /**
     * Sets the value of the bottleCountEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBottleCountEnd(BigDecimal value) {
        this.bottleCountEnd = value;
    }

    /**
     * Gets the value of the temperature property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTemperature() {
        return temperature;
    }

    /**
     * Sets the value of the temperature property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTemperature(BigDecimal value) {
        this.temperature = value;
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMode(String value) {
        this.mode = value;
    }

    /**
     * Gets the value of the crotonaldehyd property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCrotonaldehyd() {
        return crotonaldehyd;
    }

    /**
     * Sets the value of the crotonaldehyd property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCrotonaldehyd(BigDecimal value) {
        this.crotonaldehyd = value;
    }

    /**
     * Gets the value of the toluene property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getToluene() {
        return toluene;
    }

    /**
     * Sets the value of the toluene property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setToluene(BigDecimal value) {
        this.toluene = value;
    }

    // Null for objects not produced by unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
