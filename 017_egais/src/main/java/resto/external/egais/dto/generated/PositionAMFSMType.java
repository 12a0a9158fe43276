package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for PositionAMFSMType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PositionAMFSMType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CauseOfDestruction" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SampleFSM" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="RollNumber" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="RangeNumberInRoll" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="Rank" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Start" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Last" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="QuantityRange" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionAMFSMType", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", propOrder = {

})
public class PositionAMFSMType
    implements Locatable
{

    // All elements are in an all group, so propOrder is empty and input order does not matter.
    // Required ones are expected by the schema but not checked on set.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String identity;
    @XmlElement(name = "CauseOfDestruction", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String causeOfDestruction;
    @XmlElement(name = "SampleFSM", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String sampleFSM;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String markType;
    // Optional; null omits the element. BigInteger is used because xs:integer has no size limit,
    // so values beyond long still fit.
    @XmlElement(name = "RollNumber", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM")
    protected BigInteger rollNumber;
    // Optional like rollNumber; the two are independent here and either may be null without the
    // other.
    @XmlElement(name = "RangeNumberInRoll", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM")
    protected BigInteger rangeNumberInRoll;
    @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String rank;
    // Start and Last are kept as text, not numbers, so any leading zeros and non-digit characters
    // are kept exactly as they came.
    @XmlElement(name = "Start", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String start;
    @XmlElement(name = "Last", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected String last;
    // Required integer; no check here that it agrees with Start and Last, and negative values are
    // not rejected by this class.
    @XmlElement(name = "QuantityRange", namespace = "http://fsrar.ru/WEGAIS/ReportDestructionAMFSM", required = true)
    protected BigInteger quantityRange;
    // Filled by the JAXB runtime during unmarshalling; transient, so never written.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the causeOfDestruction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCauseOfDestruction() {
        return causeOfDestruction;
    }

    /**
     * Sets the value of the causeOfDestruction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCauseOfDestruction(String value) {
        this.causeOfDestruction = value;
    }

    /**
     * Gets the value of the sampleFSM property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSampleFSM() {
        return sampleFSM;
    }

    /**
     * Sets the value of the sampleFSM property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSampleFSM(String value) {
        this.sampleFSM = value;
    }

    /**
     * Gets the value of the markType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMarkType() {
        return markType;
    }

    /**
     * Sets the value of the markType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMarkType(String value) {
        this.markType = value;
    }

    /**
     * Gets the value of the rollNumber property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRollNumber() {
        return rollNumber;
    }

    /**
     * Sets the value of the rollNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRollNumber(BigInteger value) {
        this.rollNumber = value;
    }

    /**
     * Gets the value of the rangeNumberInRoll property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRangeNumberInRoll() {
        return rangeNumberInRoll;
    }

    /**
     * Sets the value of the rangeNumberInRoll property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRangeNumberInRoll(BigInteger value) {
        this.rangeNumberInRoll = value;
    }

    /**
     * Gets the value of the rank property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRank() {
        return rank;
    }

    /**
     * Sets the value of the rank property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRank(String value) {
        this.rank = value;
    }

    /**
     * Gets the value of the start property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * Gets the value of the last property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLast() {
        return last;
    }

    /**
     * Sets the value of the last property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLast(String value) {
        this.last = value;
    }

    /**
     * Gets the value of the quantityRange property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getQuantityRange() {
        return quantityRange;
    }

    /**
     * Sets the value of the quantityRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setQuantityRange(BigInteger value) {
        this.quantityRange = value;
    }

    // Null for objects built in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
