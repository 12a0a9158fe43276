package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

// Данные измерений
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", namespace = "http://fsrar.ru/WEGAIS/AscpNavigation", propOrder = {

})
public class DataTypeAN
    implements Locatable
{

    // BigInteger holds an xs:integer of any size, so no overflow occurs on read.
    @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/AscpNavigation", required = true)
    protected BigInteger number;
    // Показания уровнемера
    @XmlElement(name = "Readings", namespace = "http://fsrar.ru/WEGAIS/AscpNavigation", required = true)
    protected BigDecimal readings;
    // Температура
    @XmlElement(name = "Temperature", namespace = "http://fsrar.ru/WEGAIS/AscpNavigation", required = true)
    protected BigDecimal temperature;
    // Плотность
    @XmlElement(name = "Density", namespace = "http://fsrar.ru/WEGAIS/AscpNavigation", required = true)
    protected BigDecimal density;
    // Transient parse position, not part of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNumber(BigInteger value) {
        this.number = value;
    }

    /**
     * Gets the value of the readings property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getReadings() {
        return readings;
    }

    /**
     * Sets the value of the readings property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setReadings(BigDecimal value) {
        this.readings = value;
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
     * Gets the value of the density property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getDensity() {
        return density;
    }

    /**
     * Sets the value of the density property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setDensity(BigDecimal value) {
        this.density = value;
    }

    // Null when the object was constructed in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
