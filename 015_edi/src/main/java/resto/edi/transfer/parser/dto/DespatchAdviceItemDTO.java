/*
 * Maps one despatched line of a despatch advice, collected in DespatchAdviceDTO.LineItems: the
 * item's gtin and codes, its position in the order, quantities as QuantityDTO, shelf-life dates,
 * prices, tax and origin data. The empty propOrder makes all children an unordered group, so they
 * may arrive in any order. Only gtin and despatchedQuantity are declared required; every other
 * field may stay null. Prices, VAT and amounts are stored as independent values, and nothing in
 * this class computes one from another.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;


@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DespatchAdviceItemDTO", propOrder = {

})
public class DespatchAdviceItemDTO {

    @XmlElement(required = true)
    protected String gtin;

    protected String internalBuyerCode;

    protected String internalSupplierCode;

    // BigInteger holds the line number as a whole number of any size; fractional or non-numeric
    // text cannot be read into it.
    protected BigInteger orderLineNumber;

    protected String description;

    protected String comment;

    // Declared required, while onePlaceQuantity below uses the same QuantityDTO type and may be
    // absent.
    @XmlElement(required = true)
    protected QuantityDTO despatchedQuantity;

    protected QuantityDTO onePlaceQuantity;

    // Both shelf-life dates stay raw strings with no date adapter, unlike the dates elsewhere that
    // pass through Adapter2, so any format check is left to the caller.
    protected String expireDate;

    protected String freshnessDate;

    protected BigDecimal netPrice;

    protected BigDecimal netPriceWithVAT;

    protected BigDecimal netAmount;

    protected BigDecimal exciseDuty;

    // The explicit element name vATRate is needed because JAXB maps fields here, and the field
    // name alone would produce vatRate; the rate is kept as text rather than a number.
    @XmlElement(name = "vATRate")
    protected String vatRate;

    // Same reason as vatRate: the explicit name yields the vATAmount element, and the getter name
    // getVATAmount plays no part in the mapping.
    @XmlElement(name = "vATAmount")
    protected BigDecimal vatAmount;

    protected BigDecimal amount;

    protected String countryOfOriginISOCode;

    protected String customsDeclarationNumber;


    public String getGtin() {
        return gtin;
    }

    public void setGtin(final String value) {
        this.gtin = value;
    }

    public String getInternalBuyerCode() {
        return internalBuyerCode;
    }

    public void setInternalBuyerCode(final String value) {
        this.internalBuyerCode = value;
    }

    public String getInternalSupplierCode() {
        return internalSupplierCode;
    }

    public void setInternalSupplierCode(final String value) {
        this.internalSupplierCode = value;
    }

    public BigInteger getOrderLineNumber() {
        return orderLineNumber;
    }

    public void setOrderLineNumber(final BigInteger value) {
        this.orderLineNumber = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String value) {
        this.description = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String value) {
        this.comment = value;
    }

    public QuantityDTO getDespatchedQuantity() {
        return despatchedQuantity;
    }

    public void setDespatchedQuantity(final QuantityDTO value) {
        this.despatchedQuantity = value;
    }

    public QuantityDTO getOnePlaceQuantity() {
        return onePlaceQuantity;
    }

    public void setOnePlaceQuantity(final QuantityDTO value) {
        this.onePlaceQuantity = value;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(final String value) {
        this.expireDate = value;
    }

    public String getFreshnessDate() {
        return freshnessDate;
    }

    public void setFreshnessDate(final String value) {
        this.freshnessDate = value;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(final BigDecimal value) {
        this.netPrice = value;
    }

    public BigDecimal getNetPriceWithVAT() {
        return netPriceWithVAT;
    }

    public void setNetPriceWithVAT(final BigDecimal value) {
        this.netPriceWithVAT = value;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(final BigDecimal value) {
        this.netAmount = value;
    }

    public BigDecimal getExciseDuty() {
        return exciseDuty;
    }

    public void setExciseDuty(final BigDecimal value) {
        this.exciseDuty = value;
    }

    public String getVATRate() {
        return vatRate;
    }

    public void setVATRate(final String value) {
        this.vatRate = value;
    }

    public BigDecimal getVATAmount() {
        return vatAmount;
    }

    public void setVATAmount(final BigDecimal value) {
        this.vatAmount = value;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(final BigDecimal value) {
        this.amount = value;
    }

    public String getCountryOfOriginISOCode() {
        return countryOfOriginISOCode;
    }

    public void setCountryOfOriginISOCode(final String value) {
        this.countryOfOriginISOCode = value;
    }

    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    public void setCustomsDeclarationNumber(final String value) {
        this.customsDeclarationNumber = value;
    }

}
