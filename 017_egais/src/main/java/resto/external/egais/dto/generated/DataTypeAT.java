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
 * Shares the XML type name DataType with DataTypeA and DataTypeAN; only the AsiiuTime namespace
 * keeps it distinct.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", propOrder = {

})
public class DataTypeAT
    implements Locatable
{

    // Required elements are not checked on set; a null simply drops the element when written.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected ProductInfoAsiiuV2 product;
    // Date-time text is converted through Adapter1 and carried as a String in XML.
    @XmlElement(name = "ControlDate", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date controlDate;
    @XmlElement(name = "VbsControl", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected BigDecimal vbsControl;
    // Binds the AControl element; the getter name getAControl follows the field name.
    @XmlElement(name = "AControl", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected BigDecimal aControl;
    @XmlElement(name = "PercentAlc", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected BigDecimal percentAlc;
    // Count held as BigDecimal, so fractional values survive a round trip.
    @XmlElement(name = "BottleCountControl", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected BigDecimal bottleCountControl;
    @XmlElement(name = "Temperature", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected BigDecimal temperature;
    @XmlElement(name = "Mode", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected String mode;
    // Optional element; null omits it.
    @XmlElement(name = "Crotonaldehyd", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime")
    protected BigDecimal crotonaldehyd;
    @XmlElement(name = "Toluene", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime")
    protected BigDecimal toluene;
    // Source location, filled only by the unmarshaller.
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
     * Gets the value of the controlDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getControlDate() {
        // Returns the stored Date by reference, not a copy.
        return controlDate;
    }

    /**
     * Sets the value of the controlDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setControlDate(Date value) {
        // Keeps the caller's Date object itself; later changes to it show through here.
        this.controlDate = value;
    }

    /**
     * Gets the value of the vbsControl property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVbsControl() {
        return vbsControl;
    }

    /**
     * Sets the value of the vbsControl property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVbsControl(BigDecimal value) {
        this.vbsControl = value;
    }

    /**
     * Gets the value of the aControl property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAControl() {
        return aControl;
    }

    /**
     * Sets the value of the aControl property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAControl(BigDecimal value) {
        this.aControl = value;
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
     * Gets the value of the bottleCountControl property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getBottleCountControl() {
        return bottleCountControl;
    }

    /**
     * Sets the value of the bottleCountControl property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setBottleCountControl(BigDecimal value) {
        this.bottleCountControl = value;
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

    // Null unless unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
