/*
 * Holds one invoice row as JAXB binds it from XML: product codes, unit, descriptive text, two
 * quantities, prices, amounts, VAT and origin data. Every field is optional and is filled directly
 * by JAXB through field access, in the element order given by propOrder. The accessors only read
 * or replace a field and compute nothing.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceItemDTO", propOrder = {"gtin", "internalBuyerCode", "internalSupplierCode", "typeOfUnit", "orderLineNumber", "description", "comment", "quantity", "onePlaceQuantity", "netPrice", "netPriceWithVAT", "netAmount", "exciseDuty", "vatRate", "vatAmount", "amount", "countryOfOriginISOCode", "customsDeclarationNumber"})
public class InvoiceItemDTO {

    // The GTIN and both internal codes are kept as text, so leading zeros survive and no number
    // format is checked.
    protected String gtin;
    protected String internalBuyerCode;
    protected String internalSupplierCode;
    protected String typeOfUnit;
    // BigInteger allows any size of line number; a missing element leaves the field null.
    protected BigInteger orderLineNumber;
    protected String description;
    protected String comment;
    // Both quantities use QuantityDTO, each with its own element name, so a row may carry the
    // total quantity and the per-place quantity independently.
    protected QuantityDTO quantity;
    protected QuantityDTO onePlaceQuantity;
    // Prices and amounts are BigDecimal so decimal text keeps its exact scale, and none is derived
    // from another: a net amount of 50.00 with 10.00 VAT is stored next to whatever amount the
    // message gives.
    protected BigDecimal netPrice;
    protected BigDecimal netPriceWithVAT;
    protected BigDecimal netAmount;
    protected BigDecimal exciseDuty;
    // The explicit name makes the XML element vATRate; without it field access would use the field
    // name vatRate. The rate is kept as text, so a value that is not a number is stored as it is.
    @XmlElement(name = "vATRate")
    protected String vatRate;
    // Same naming as the rate: the element is vATAmount.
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

    public String getTypeOfUnit() {
        return typeOfUnit;
    }

    public void setTypeOfUnit(String value) {
        this.typeOfUnit = value;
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

    public QuantityDTO getQuantity() {
        return quantity;
    }

    public void setQuantity(QuantityDTO value) {
        this.quantity = value;
    }

    public QuantityDTO getOnePlaceQuantity() {
        return onePlaceQuantity;
    }

    public void setOnePlaceQuantity(QuantityDTO value) {
        this.onePlaceQuantity = value;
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

    public void setCustomsDeclarationNumber(String value) {
        this.customsDeclarationNumber = value;
    }
}
