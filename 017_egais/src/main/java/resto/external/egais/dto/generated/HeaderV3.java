package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;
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
 * <p>Java class for Header complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", propOrder = {
        "date",
        "kassa",
        "shift",
        "number",
        "type"
})
public class HeaderV3
        implements Locatable {

    // Unlike the TTN header, this Date is an xs:dateTime converted by Adapter1, so the time of day
    // is kept; switching to Adapter2 would lose it.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date date;
    @XmlElement(name = "Kassa", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true)
    protected String kassa;
    // Shift and Number are BigInteger, matching unbounded xs:integer values; converting them to
    // int or long can overflow on large values.
    @XmlElement(name = "Shift", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true)
    protected BigInteger shift;
    @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true)
    protected BigInteger number;
    // Stored as the TYPEV3 enum; an unknown value in the input leaves this field null.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ChequeV3", required = true)
    @XmlSchemaType(name = "string")
    protected TYPEV3 type;
    // Holds the parse position for this element and is not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства date.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDate() {
        return date;
    }

    /**
     * Задает значение свойства date.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Получает значение свойства kassa.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKassa() {
        return kassa;
    }

    /**
     * Задает значение свойства kassa.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKassa(String value) {
        this.kassa = value;
    }

    /**
     * Получает значение свойства shift.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getShift() {
        return shift;
    }

    /**
     * Задает значение свойства shift.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setShift(BigInteger value) {
        this.shift = value;
    }

    /**
     * Получает значение свойства number.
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
     * Задает значение свойства number.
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
     * Получает значение свойства type.
     * 
     * @return
     *     possible object is
     *     {@link TYPEV3 }
     *     
     */
    public TYPEV3 getType() {
        return type;
    }

    /**
     * Задает значение свойства type.
     * 
     * @param value
     *     allowed object is
     *     {@link TYPEV3 }
     *     
     */
    public void setType(TYPEV3 value) {
        this.type = value;
    }

    // Null for instances created in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
