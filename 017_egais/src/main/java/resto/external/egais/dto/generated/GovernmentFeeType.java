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
 * <p>Java class for GovernmentFeeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GovernmentFeeType", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", propOrder = {
    
})
public class GovernmentFeeType
    implements Locatable
{

    // This type lives in the ApplicationLicenses namespace, not FrapClaims, so its elements must
    // carry that namespace when they are read or written.
    @XmlElement(name = "KBK", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
    protected String kbk;
    // A required xs:date converted through Adapter2; a Date without a time part is enough.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    @XmlElement(name = "Number", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
    protected String number;
    // Total is a BigDecimal, so amounts keep their exact decimal scale through marshalling, with
    // no floating-point rounding.
    @XmlElement(name = "Total", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses", required = true)
    protected BigDecimal total;
    // Holds the parse position for this element and is not marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства kbk.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKBK() {
        return kbk;
    }

    /**
     * Задает значение свойства kbk.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKBK(String value) {
        this.kbk = value;
    }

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
     * Получает значение свойства number.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
        return number;
    }

    /**
     * Задает значение свойства number.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Получает значение свойства total.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Задает значение свойства total.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotal(BigDecimal value) {
        this.total = value;
    }

	// Returns null for objects created in code.
	@Override
    public Locator sourceLocation() {
        return locator;
    }

	@Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
