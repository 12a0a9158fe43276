package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for ActChargeOnPositionType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActChargeOnPositionType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", propOrder = {

})
public class ActChargeOnPositionTypeV2
    implements Locatable
{

    // Empty propOrder: the position type uses an all group, so its elements are accepted in any
    // order.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
    protected String identity;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
    protected ProductInfoV2 product;
    // BigDecimal keeps the exact decimal text from the XML, e.g. 12.500 keeps its scale of 3
    // rather than turning into a binary double.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
    protected BigDecimal quantity;
    // The three alcohol fields are optional and have no explicit name, so their element names come
    // from the field names, unlike the capitalised required ones.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2")
    protected BigDecimal alcPercent;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2")
    protected BigDecimal alcPercentMin;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2")
    protected BigDecimal alcPercentMax;
    @XmlElement(name = "InformF1F2", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
    protected InformF1F2 informF1F2;
    // Optional; null leaves MarkCodeInfo out of the output.
    @XmlElement(name = "MarkCodeInfo", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2")
    protected MarkCodeInfoType markCodeInfo;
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
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoV2 }
     *     
     */
    public ProductInfoV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoV2 }
     *     
     */
    public void setProduct(ProductInfoV2 value) {
        this.product = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the alcPercent property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercent() {
        return alcPercent;
    }

    /**
     * Sets the value of the alcPercent property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercent(BigDecimal value) {
        this.alcPercent = value;
    }

    /**
     * Gets the value of the alcPercentMin property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercentMin() {
        return alcPercentMin;
    }

    /**
     * Sets the value of the alcPercentMin property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercentMin(BigDecimal value) {
        this.alcPercentMin = value;
    }

    /**
     * Gets the value of the alcPercentMax property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAlcPercentMax() {
        return alcPercentMax;
    }

    /**
     * Sets the value of the alcPercentMax property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAlcPercentMax(BigDecimal value) {
        this.alcPercentMax = value;
    }

    /**
     * Gets the value of the informF1F2 property.
     * 
     * @return
     *     possible object is
     *     {@link InformF1F2 }
     *     
     */
    public InformF1F2 getInformF1F2() {
        return informF1F2;
    }

    /**
     * Sets the value of the informF1F2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link InformF1F2 }
     *     
     */
    public void setInformF1F2(InformF1F2 value) {
        this.informF1F2 = value;
    }

    /**
     * Gets the value of the markCodeInfo property.
     * 
     * @return
     *     possible object is
     *     {@link MarkCodeInfoType }
     *     
     */
    public MarkCodeInfoType getMarkCodeInfo() {
        return markCodeInfo;
    }

    /**
     * Sets the value of the markCodeInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link MarkCodeInfoType }
     *     
     */
    public void setMarkCodeInfo(MarkCodeInfoType value) {
        this.markCodeInfo = value;
    }

    // Null unless this object was unmarshalled.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="InformF1F2Reg" type="{http://fsrar.ru/WEGAIS/CommonV2}InformF1F2RegType"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "informF1F2Reg"
    })
    public static class InformF1F2
        implements Locatable
    {

        // The only child of InformF1F2, required by the schema and bound in the ActChargeOn_v2
        // namespace although its type is declared in CommonV2.
        @XmlElement(name = "InformF1F2Reg", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
        protected InformF1F2RegType informF1F2Reg;
        // Filled only by the unmarshaller and excluded from the XML.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the informF1F2Reg property.
         * 
         * @return
         *     possible object is
         *     {@link InformF1F2RegType }
         *     
         */
        public InformF1F2RegType getInformF1F2Reg() {
            return informF1F2Reg;
        }

        /**
         * Sets the value of the informF1F2Reg property.
         * 
         * @param value
         *     allowed object is
         *     {@link InformF1F2RegType }
         *     
         */
        public void setInformF1F2Reg(InformF1F2RegType value) {
            this.informF1F2Reg = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
