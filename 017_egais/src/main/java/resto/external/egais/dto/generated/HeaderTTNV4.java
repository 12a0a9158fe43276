package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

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
 * <p>Java class for HeaderTTN complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderTTN", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", propOrder = {
        "date",
        "billNumber",
        "ttnNumber",
        "type"
})
public class HeaderTTNV4
        implements Locatable {

    // Matches HeaderTTNV3 field for field, but binds to the ChequeV4 namespace, so the two classes
    // cannot be swapped for each other.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    @XmlElement(name = "BillNumber", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String billNumber;
    @XmlElement(name = "TTNNumber", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    protected String ttnNumber;
    // Uses TYPEV4, not TYPEV3, so type values have to be converted when moving between the V3 and
    // V4 headers.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ChequeV4", required = true)
    @XmlSchemaType(name = "string")
    protected TYPEV4 type;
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
     * Получает значение свойства billNumber.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBillNumber() {
        return billNumber;
    }

    /**
     * Задает значение свойства billNumber.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBillNumber(String value) {
        this.billNumber = value;
    }

    /**
     * Получает значение свойства ttnNumber.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTTNNumber() {
        return ttnNumber;
    }

    /**
     * Задает значение свойства ttnNumber.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTTNNumber(String value) {
        this.ttnNumber = value;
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

    // Null for instances created in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
