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
 * The empty propOrder maps to xs:all, so child elements may come in any order but each at most
 * once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyForm2", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", propOrder = {

})
public class ReplyForm2
    implements Locatable
{

    // The required elements are still null after unmarshalling if the input leaves them out.
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected String informF2RegId;
    @XmlElement(name = "TTNNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected String ttnNumber;
    // Uses Adapter2 with the xs:date type rather than Adapter1, so only the calendar date is
    // written out, not the time of day.
    @XmlElement(name = "TTNDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date ttnDate;
    // The shipper uses OrgInfoRusReplyV2 while the consignee uses OrgInfoReplyV2, so the two
    // parties are bound to different types.
    @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected OrgInfoRusReplyV2 shipper;
    @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected OrgInfoReplyV2 consignee;
    // Optional, unlike TTNDate, and read through the same date-only Adapter2; it is null when the
    // element is missing.
    @XmlElement(name = "ShippingDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date shippingDate;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected ProductInfoReplyV2 product;
    // Kept as BigDecimal so the quantity keeps its exact decimal scale; for example, 0.750 stays
    // 0.750 and is not rounded as a double would be.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2", required = true)
    protected BigDecimal quantity;
    // Optional; it is null when the element is missing, not zero, so callers must not treat null
    // as a zero rate.
    @XmlElement(name = "ExciseRate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2")
    protected BigDecimal exciseRate;
    // Optional; it is null when the element is missing from the reply.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ReplyForm2")
    protected MarkInfoTypeV2 markInfo;
    // Set by the JAXB unmarshaller to this element's source position; it is never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the informF2RegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInformF2RegId() {
        return informF2RegId;
    }

    /**
     * Sets the value of the informF2RegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInformF2RegId(String value) {
        this.informF2RegId = value;
    }

    /**
     * Gets the value of the ttnNumber property.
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
     * Sets the value of the ttnNumber property.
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
     * Gets the value of the ttnDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getTTNDate() {
        return ttnDate;
    }

    /**
     * Sets the value of the ttnDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setTTNDate(Date value) {
        this.ttnDate = value;
    }

    /**
     * Gets the value of the shipper property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoRusReplyV2 }
     *     
     */
    public OrgInfoRusReplyV2 getShipper() {
        return shipper;
    }

    /**
     * Sets the value of the shipper property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoRusReplyV2 }
     *     
     */
    public void setShipper(OrgInfoRusReplyV2 value) {
        this.shipper = value;
    }

    /**
     * Gets the value of the consignee property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoReplyV2 }
     *     
     */
    public OrgInfoReplyV2 getConsignee() {
        return consignee;
    }

    /**
     * Sets the value of the consignee property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoReplyV2 }
     *     
     */
    public void setConsignee(OrgInfoReplyV2 value) {
        this.consignee = value;
    }

    /**
     * Gets the value of the shippingDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getShippingDate() {
        return shippingDate;
    }

    /**
     * Sets the value of the shippingDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setShippingDate(Date value) {
        this.shippingDate = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link ProductInfoReplyV2 }
     *     
     */
    public ProductInfoReplyV2 getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfoReplyV2 }
     *     
     */
    public void setProduct(ProductInfoReplyV2 value) {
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
     * Gets the value of the exciseRate property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getExciseRate() {
        return exciseRate;
    }

    /**
     * Sets the value of the exciseRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setExciseRate(BigDecimal value) {
        this.exciseRate = value;
    }

    /**
     * Gets the value of the markInfo property.
     * 
     * @return
     *     possible object is
     *     {@link MarkInfoTypeV2 }
     *     
     */
    public MarkInfoTypeV2 getMarkInfo() {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link MarkInfoTypeV2 }
     *     
     */
    public void setMarkInfo(MarkInfoTypeV2 value) {
        this.markInfo = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
