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
@XmlType(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", propOrder = {
        "date",
        "kassa",
        "shift",
        "number",
        "type",
        "confirmOrder"
})
public class HeaderV4
        implements Locatable {

    // An xs:dateTime converted through Adapter1, so the full time of the cheque is kept.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date date;
    @XmlElement(name = "Kassa", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String kassa;
    // BigInteger fields accept any size of integer; narrowing them to int or long can overflow.
    @XmlElement(name = "Shift", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected BigInteger shift;
    @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected BigInteger number;
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    @XmlSchemaType(name = "string")
    protected TYPEV4 type;
    // ConfirmOrder is the only optional element here; it comes last in propOrder, and when it is
    // null it is left out of the output.
    @XmlElement(name = "ConfirmOrder", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
    protected String confirmOrder;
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
     *     {@link TYPEV4 }
     *     
     */
    public TYPEV4 getType() {
        return type;
    }

    /**
     * Задает значение свойства type.
     * 
     * @param value
     *     allowed object is
     *     {@link TYPEV4 }
     *     
     */
    public void setType(TYPEV4 value) {
        this.type = value;
    }

    /**
     * Получает значение свойства confirmOrder.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfirmOrder() {
        return confirmOrder;
    }

    /**
     * Задает значение свойства confirmOrder.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfirmOrder(String value) {
        this.confirmOrder = value;
    }

    // Null for instances created in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
