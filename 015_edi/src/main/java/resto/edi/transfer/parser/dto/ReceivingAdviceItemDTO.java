/*
 * Holds one line item of a receiving advice as a plain data object that JAXB fills from XML and
 * writes back to XML. JAXB reads and writes the fields directly, so the getters and setters are
 * for Java callers only. Every element is optional except the GTIN, and any element missing from
 * the input leaves its field null. Nested quantities are separate QuantityDTO objects.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Позиция уведомления о приемке.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceivingAdviceItemDTO", propOrder = {
    "gtin",
    "internalBuyerCode",
    "internalSupplierCode",
    "orderLineNumber",
    "description",
    "comment",
    "orderedQuantity",
    "despatchedQuantity",
    "deliveredQuantity",
    "acceptedQuantity",
    "onePlaceQuantity",
    "expireDate",
    "freshnessDate",
    "netPrice",
    "netPriceWithVAT",
    "netAmount",
    "exciseDuty",
    "vatRate",
    "vatAmount",
    "amount",
    "countryOfOriginISOCode",
    "customsDeclarationNumber"
})
public class ReceivingAdviceItemDTO {

    // With field access, each field's XML element name is the field name unless it is overridden.
    // propOrder lists these same field names, so renaming a field means updating propOrder too.
    // required=true only marks the GTIN as mandatory (minOccurs 1) in a schema derived from this
    // type; by itself it does not make unmarshalling reject input that lacks it.
    @XmlElement(required = true)
    protected String gtin;
    protected String internalBuyerCode;
    protected String internalSupplierCode;
    // BigInteger has no size limit, so any integer the XML carries fits here without overflow.
    protected BigInteger orderLineNumber;
    protected String description;
    protected String comment;
    // The five quantity fields all use the same QuantityDTO type and are kept apart only by
    // element name and position. Any of them can be null independently of the others.
    protected QuantityDTO orderedQuantity;
    protected QuantityDTO despatchedQuantity;
    protected QuantityDTO deliveredQuantity;
    protected QuantityDTO acceptedQuantity;
    protected QuantityDTO onePlaceQuantity;
    // The dates are kept as raw strings, so this class neither parses nor checks their format;
    // callers must interpret them.
    protected String expireDate;
    protected String freshnessDate;
    // The money values are BigDecimal, which keeps the decimal scale from the XML exactly. For
    // example, "10.50" stays 10.50 with scale 2 instead of becoming a binary double.
    protected BigDecimal netPrice;
    protected BigDecimal netPriceWithVAT;
    protected BigDecimal netAmount;
    protected BigDecimal exciseDuty;
    // The override maps the field to the element "vATRate" rather than the default "vatRate".
    // Without it, documents that use that spelling would leave the field null. The rate is kept as
    // text, not as a number.
    @XmlElement(name = "vATRate")
    protected String vatRate;
    // This override works the same way, binding the element "vATAmount" to the field vatAmount.
    @XmlElement(name = "vATAmount")
    protected BigDecimal vatAmount;
    protected BigDecimal amount;
    protected String countryOfOriginISOCode;
    protected String customsDeclarationNumber;

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String value) {
        this.gtin = value;
    }

    public String getInternalBuyerCode() {
        return internalBuyerCode;
    }

    public void setInternalBuyerCode(String value) {
        this.internalBuyerCode = value;
    }

    public String getInternalSupplierCode() {
        return internalSupplierCode;
    }

    public void setInternalSupplierCode(String value) {
        this.internalSupplierCode = value;
    }

    public BigInteger getOrderLineNumber() {
        return orderLineNumber;
    }

    public void setOrderLineNumber(BigInteger value) {
        this.orderLineNumber = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public QuantityDTO getOrderedQuantity() {
        return orderedQuantity;
    }

    // The setter stores the reference it is given, so later changes to that QuantityDTO show
    // through this item.
    public void setOrderedQuantity(QuantityDTO value) {
        this.orderedQuantity = value;
    }

    public QuantityDTO getDespatchedQuantity() {
        return despatchedQuantity;
    }

    public void setDespatchedQuantity(QuantityDTO value) {
        this.despatchedQuantity = value;
    }

    public QuantityDTO getDeliveredQuantity() {
        return deliveredQuantity;
    }

    public void setDeliveredQuantity(QuantityDTO value) {
        this.deliveredQuantity = value;
    }

    public QuantityDTO getAcceptedQuantity() {
        return acceptedQuantity;
    }

    public void setAcceptedQuantity(QuantityDTO value) {
        this.acceptedQuantity = value;
    }

    public QuantityDTO getOnePlaceQuantity() {
        return onePlaceQuantity;
    }

    public void setOnePlaceQuantity(QuantityDTO value) {
        this.onePlaceQuantity = value;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String value) {
        this.expireDate = value;
    }

    public String getFreshnessDate() {
        return freshnessDate;
    }

    public void setFreshnessDate(String value) {
        this.freshnessDate = value;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(BigDecimal value) {
        this.netPrice = value;
    }

    public BigDecimal getNetPriceWithVAT() {
        return netPriceWithVAT;
    }

    public void setNetPriceWithVAT(BigDecimal value) {
        this.netPriceWithVAT = value;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal value) {
        this.netAmount = value;
    }

    public BigDecimal getExciseDuty() {
        return exciseDuty;
    }

    public void setExciseDuty(BigDecimal value) {
        this.exciseDuty = value;
    }

    // The accessor name differs from the field name. Because binding uses field access, renaming
    // these methods does not change the XML mapping.
    public String getVATRate() {
        return vatRate;
    }

    public void setVATRate(String value) {
        this.vatRate = value;
    }

    public BigDecimal getVATAmount() {
        return vatAmount;
    }

    public void setVATAmount(BigDecimal value) {
        this.vatAmount = value;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal value) {
        this.amount = value;
    }

    public String getCountryOfOriginISOCode() {
        return countryOfOriginISOCode;
    }

    public void setCountryOfOriginISOCode(String value) {
        this.countryOfOriginISOCode = value;
    }

    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    // Like the other setters, this assigns the value as given with no checks; a null simply clears
    // the element on output.
    public void setCustomsDeclarationNumber(String value) {
        this.customsDeclarationNumber = value;
    }

}
