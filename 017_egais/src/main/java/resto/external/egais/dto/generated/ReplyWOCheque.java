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
 * <p>Java class for ReplyWOCheque complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReplyWOCheque">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ReplyDate" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="monthReport" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="yearReport" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AlcCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="WriteOffCh" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="ReturnCh" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyWOCheque", namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", propOrder = {

})
public class ReplyWOCheque implements Locatable
{

    // The adapter turns the dateTime text into a Date and back, so the format and time zone of the
    // text depend on that adapter alone.
    @XmlElement(name = "ReplyDate", namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date replyDate;
    // The field name matches the element name, so no explicit name is given.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true)
    protected String monthReport;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true)
    protected String yearReport;
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true)
    protected String alcCode;
    // BigInteger accepts any size of integer, so overflow cannot happen when reading this value.
    @XmlElement(name = "WriteOffCh", namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true)
    protected BigInteger writeOffCh;
    @XmlElement(name = "ReturnCh", namespace = "http://fsrar.ru/WEGAIS/ReplyWriteOffCheque", required = true)
    protected BigInteger returnCh;
    // Filled in during unmarshalling with the parse position and never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the replyDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getReplyDate() {
        // Null when the element was missing and no validation was applied.
        return replyDate;
    }

    /**
     * Sets the value of the replyDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setReplyDate(Date value) {
        this.replyDate = value;
    }

    /**
     * Gets the value of the monthReport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMonthReport() {
        return monthReport;
    }

    /**
     * Sets the value of the monthReport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMonthReport(String value) {
        this.monthReport = value;
    }

    /**
     * Gets the value of the yearReport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getYearReport() {
        return yearReport;
    }

    /**
     * Sets the value of the yearReport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setYearReport(String value) {
        this.yearReport = value;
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
     * Gets the value of the writeOffCh property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getWriteOffCh() {
        return writeOffCh;
    }

    /**
     * Sets the value of the writeOffCh property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setWriteOffCh(BigInteger value) {
        this.writeOffCh = value;
    }

    /**
     * Gets the value of the returnCh property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getReturnCh() {
        return returnCh;
    }

    /**
     * Sets the value of the returnCh property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setReturnCh(BigInteger value) {
        this.returnCh = value;
    }

    // Null unless this object came from parsing.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
