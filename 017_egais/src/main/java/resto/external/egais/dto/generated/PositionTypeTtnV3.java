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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", propOrder = {

})
public class PositionTypeTtnV3
    implements Locatable
{

    // Same element name as in the first version, but it uses ProductInfoV2 and the TTNSingle_v3
    // namespace, so documents of the two versions do not bind to each other's classes.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected ProductInfoV2 product;
    @XmlElement(name = "Pack_ID", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String packID;
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected BigDecimal quantity;
    // Without a name attribute the element name defaults to the field name, alcPercent, with this
    // exact casing.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BigDecimal alcPercent;
    // Optional; null when absent. Nothing here checks that it is no greater than alcPercentMax.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BigDecimal alcPercentMin;
    // Optional; null when absent. Nothing here checks it against alcPercentMin or alcPercent.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BigDecimal alcPercentMax;
    @XmlElement(name = "Price", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected BigDecimal price;
    @XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String party;
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected String identity;
    // The upper-case XML name is kept in the accessor names getEXCISENUMBER and setEXCISENUMBER,
    // while the field itself is all lower case.
    @XmlElement(name = "EXCISE_NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String excisenumber;
    // Adapter1 converts between the xs:dateTime text and Date. type = String.class tells JAXB that
    // the value type on the XML side is String, not Date.
    @XmlElement(name = "EXCISE_DATE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date excisedate;
    // Optional decimal; null when absent, and not computed from other fields here.
    @XmlElement(name = "EXCISE_SUM", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BigDecimal excisesum;
    @XmlElement(name = "EXCISE_BS", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BigDecimal excisebs;
    // Held as a String, so leading zeros in the code are kept; no check digit is validated here.
    @XmlElement(name = "EAN13", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String ean13;
    // Required by the schema, but JAXB does not enforce this on unmarshal, so it can be null.
    @XmlElement(name = "FARegId", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected String faRegId;
    // Required element of type InformF2TypeItemBC, which replaces the InformA/InformB pair of the
    // first version.
    @XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
    protected InformF2TypeItemBC informF2;
    // Optional wrapper; when it is null no boxInfo element is written, and when it is present its
    // boxtree list is written too.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected BoxInfo boxInfo;
    // Transient position data set by the runtime during unmarshal; it is null on instances created
    // in code.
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

    // Part of the Locatable contract; returns null unless the object came from unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    // Normally only called by the JAXB runtime.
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

        // A repeated element bound as a list. The getter creates the list lazily, so a null field
        // and an empty list both marshal to no boxtree elements.
        @XmlElement(namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", required = true)
        protected List<Boxtype> boxtree;
        // Position of the boxInfo element in the source document; excluded from marshalling.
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
            // Lazy creation means callers never receive null, and an absent element reads as an
            // empty list, not null.
            if (boxtree == null) {
                boxtree = new ArrayList<Boxtype>();
            }
            // Returns the live list, so changes made by the caller change this object; there is no
            // setter.
            return boxtree;
        }

        // Returns null for objects built in code.
        public Locator sourceLocation() {
            return locator;
        }

        // Set by the JAXB runtime during unmarshal.
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
