package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * <p>Java class for PositionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", propOrder = {

})
public class PositionTypeTtnV4
    implements Locatable
{

    // Same layout as the v3 class, bound to the TTNSingle_v4 namespace. Because of the namespace,
    // a v3 document does not unmarshal into this class.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected ProductInfoV2 product;
    @XmlElement(name = "Pack_ID", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String packID;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected BigDecimal quantity;
    // Element name defaults to the field name alcPercent because no name attribute is given.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BigDecimal alcPercent;
    // Optional; null when absent. No range check against alcPercentMax is made here.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BigDecimal alcPercentMin;
    // Optional; null when absent. No range check against alcPercentMin is made here.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BigDecimal alcPercentMax;
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected BigDecimal price;
    @XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String party;
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected String identity;
    // Upper-case XML name, used in the accessors getEXCISENUMBER and setEXCISENUMBER; the field is
    // lower case.
    @XmlElement(name = "EXCISE_NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String excisenumber;
    // Adapter1 converts between the xs:dateTime text and Date; type = String.class declares that
    // the XML-side value is a String.
    @XmlElement(name = "EXCISE_DATE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date excisedate;
    @XmlElement(name = "EXCISE_SUM", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BigDecimal excisesum;
    @XmlElement(name = "EXCISE_BS", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BigDecimal excisebs;
    // Held as a String so leading zeros survive; it is not validated here.
    @XmlElement(name = "EAN13", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String ean13;
    // Required by the schema; JAXB does not enforce it on unmarshal, so it may be null.
    @XmlElement(name = "FARegId", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected String faRegId;
    // Required by the schema, but null is possible when the element is missing.
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    protected InformF2TypeItemBC informF2;
    // Optional wrapper; when it is null no boxInfo element is marshalled.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected BoxInfo boxInfo;
    // Set only by the runtime when unmarshalling; never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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
     * Gets the value of the packID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackID() {
        return packID;
    }

    /**
     * Sets the value of the packID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackID(String value) {
        this.packID = value;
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
     * Gets the value of the price property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    /**
     * Gets the value of the party property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParty() {
        return party;
    }

    /**
     * Sets the value of the party property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParty(String value) {
        this.party = value;
    }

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
     * Gets the value of the excisenumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEXCISENUMBER() {
        return excisenumber;
    }

    /**
     * Sets the value of the excisenumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEXCISENUMBER(String value) {
        this.excisenumber = value;
    }

    /**
     * Gets the value of the excisedate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getEXCISEDATE() {
        return excisedate;
    }

    /**
     * Sets the value of the excisedate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setEXCISEDATE(Date value) {
        this.excisedate = value;
    }

    /**
     * Gets the value of the excisesum property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEXCISESUM() {
        return excisesum;
    }

    /**
     * Sets the value of the excisesum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEXCISESUM(BigDecimal value) {
        this.excisesum = value;
    }

    /**
     * Gets the value of the excisebs property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getEXCISEBS() {
        return excisebs;
    }

    /**
     * Sets the value of the excisebs property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setEXCISEBS(BigDecimal value) {
        this.excisebs = value;
    }

    /**
     * Gets the value of the ean13 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEAN13() {
        return ean13;
    }

    /**
     * Sets the value of the ean13 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEAN13(String value) {
        this.ean13 = value;
    }

    /**
     * Gets the value of the faRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFARegId() {
        return faRegId;
    }

    /**
     * Sets the value of the faRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFARegId(String value) {
        this.faRegId = value;
    }

    /**
     * Gets the value of the informF2 property.
     * 
     * @return
     *     possible object is
     *     {@link InformF2TypeItemBC }
     *     
     */
    public InformF2TypeItemBC getInformF2() {
        return informF2;
    }

    /**
     * Sets the value of the informF2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link InformF2TypeItemBC }
     *     
     */
    public void setInformF2(InformF2TypeItemBC value) {
        this.informF2 = value;
    }

    /**
     * Gets the value of the boxInfo property.
     * 
     * @return
     *     possible object is
     *     {@link BoxInfo }
     *     
     */
    public BoxInfo getBoxInfo() {
        return boxInfo;
    }

    /**
     * Sets the value of the boxInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link BoxInfo }
     *     
     */
    public void setBoxInfo(BoxInfo value) {
        this.boxInfo = value;
    }

    // Null for instances not produced by unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    // Normally called by the JAXB runtime only.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "boxtree"
    })
    public static class BoxInfo
        implements Locatable
    {

        // A repeated element bound as a list that is created lazily by the getter. The schema
        // requires it, but an empty list writes no boxtree elements.
        @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
        protected List<Boxtype> boxtree;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the boxtree property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the boxtree property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getBoxtree().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link Boxtype }
         * 
         * 
         */
        public List<Boxtype> getBoxtree() {
            // Lazy creation, so callers never get null and an absent element reads as an empty
            // list.
            if (boxtree == null) {
                boxtree = new ArrayList<Boxtype>();
            }
            // Returns the live list; the caller changes this object directly.
            return boxtree;
        }

        // Null unless the object was unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        // Set by the JAXB runtime.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
