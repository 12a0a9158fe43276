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
 * <p>Java class for TrademarkDetailsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrademarkDetailsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
        
})
public class FrapClaimsTrademarkDetailsType
        implements Locatable {

    // All four fields are required, and with the empty propOrder the elements may appear in any
    // order.
    @XmlElement(name = "TrademarkName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String trademarkName;
    @XmlElement(name = "StateRegistrationNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String stateRegistrationNumber;
    // Mapped as an xs:date through Adapter2, so only the calendar day is carried across; any time
    // part the Date holds is not kept.
    @XmlElement(name = "DateStateRegistration", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date dateStateRegistration;
    @XmlElement(name = "NameCopyrightHolder", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String nameCopyrightHolder;
    // Holds the position of this element in the parsed XML; it is transient, so it is never
    // marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства trademarkName.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrademarkName() {
        return trademarkName;
    }

    /**
     * Задает значение свойства trademarkName.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrademarkName(String value) {
        this.trademarkName = value;
    }

    /**
     * Получает значение свойства stateRegistrationNumber.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStateRegistrationNumber() {
        return stateRegistrationNumber;
    }

    /**
     * Задает значение свойства stateRegistrationNumber.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStateRegistrationNumber(String value) {
        this.stateRegistrationNumber = value;
    }

    /**
     * Получает значение свойства dateStateRegistration.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDateStateRegistration() {
        return dateStateRegistration;
    }

    /**
     * Задает значение свойства dateStateRegistration.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDateStateRegistration(Date value) {
        this.dateStateRegistration = value;
    }

    /**
     * Получает значение свойства nameCopyrightHolder.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameCopyrightHolder() {
        return nameCopyrightHolder;
    }

    /**
     * Задает значение свойства nameCopyrightHolder.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameCopyrightHolder(String value) {
        this.nameCopyrightHolder = value;
    }

    // Null unless the object came from unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
