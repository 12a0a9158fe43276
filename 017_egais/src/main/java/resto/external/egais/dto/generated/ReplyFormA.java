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
 * Maps every non-transient field straight to XML, so the getters and setters play no part in
 * binding. The empty propOrder means the child elements may come in any order, as in an xs:all
 * group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyFormA", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", propOrder = {

})
public class ReplyFormA implements Locatable {

    // Fields marked required = true must be present when writing XML that should match the schema.
    // JAXB does not reject a null here by itself, so callers have to fill them in.
    @XmlElement(name = "InformARegId", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected String informARegId;
    @XmlElement(name = "TTNNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected String ttnNumber;
    // Declared as String in XML and turned into a Date by Adapter2. The schema type is date with
    // no time part, so any hours set on the Date do not carry over.
    @XmlElement(name = "TTNDate", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date ttnDate;
    @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected OrgInfo shipper;
    @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected OrgInfo consignee;
    // Optional. A null value leaves the element out of the output rather than writing it empty.
    @XmlElement(name = "ShippingDate", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date shippingDate;
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected ProductInfo product;
    @XmlElement(name = "BottlingDate", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date bottlingDate;
    // BigDecimal keeps the decimal quantity exactly as written in the XML, with no rounding
    // through double.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", required = true)
    protected BigDecimal quantity;
    // Optional number, unlike the required TTNNumber above.
    @XmlElement(name = "EGAISNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA")
    protected String egaisNumber;
    @XmlElement(name = "EGAISDate", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date egaisDate;
    // Optional. When absent it stays null after unmarshalling.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ReplyFormA")
    protected MarkInfoTypeV1 markInfo;
    // Set by the unmarshaller to where this element sat in the source document. It is never
    // written back out, and it is null for objects built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the informARegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInformARegId() {
        return informARegId;
    }

    /**
     * Sets the value of the informARegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInformARegId(String value) {
        this.informARegId = value;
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
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getShipper() {
        return shipper;
    }

    /**
     * Sets the value of the shipper property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setShipper(OrgInfo value) {
        this.shipper = value;
    }

    /**
     * Gets the value of the consignee property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getConsignee() {
        return consignee;
    }

    /**
     * Sets the value of the consignee property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setConsignee(OrgInfo value) {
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
     *     {@link ProductInfo }
     *     
     */
    public ProductInfo getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductInfo }
     *     
     */
    public void setProduct(ProductInfo value) {
        this.product = value;
    }

    /**
     * Gets the value of the bottlingDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getBottlingDate() {
        return bottlingDate;
    }

    /**
     * Sets the value of the bottlingDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setBottlingDate(Date value) {
        this.bottlingDate = value;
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
     * Gets the value of the egaisNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEGAISNumber() {
        return egaisNumber;
    }

    /**
     * Sets the value of the egaisNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEGAISNumber(String value) {
        this.egaisNumber = value;
    }

    /**
     * Gets the value of the egaisDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getEGAISDate() {
        return egaisDate;
    }

    /**
     * Sets the value of the egaisDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setEGAISDate(Date value) {
        this.egaisDate = value;
    }

    /**
     * Gets the value of the markInfo property.
     * 
     * @return
     *     possible object is
     *     {@link MarkInfoTypeV1 }
     *     
     */
    public MarkInfoTypeV1 getMarkInfo() {
        return markInfo;
    }

    /**
     * Sets the value of the markInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link MarkInfoTypeV1 }
     *     
     */
    public void setMarkInfo(MarkInfoTypeV1 value) {
        this.markInfo = value;
    }

    // Part of Locatable. Returns null unless this object came from parsing.
    public Locator sourceLocation() {
        return locator;
    }

    // Lets the binding runtime record the parse position. Changing it has no effect on what gets
    // marshalled.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
