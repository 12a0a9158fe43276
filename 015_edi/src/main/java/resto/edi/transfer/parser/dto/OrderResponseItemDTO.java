/*
 * Represents one line of an order response for JAXB, pairing the response for an item with its
 * prices and tax figures. The line carries its order line number and the confirmed quantity. It
 * also takes a status attribute whose values are Changed, Accepted or Rejected. Compared with
 * OrderItemDTO, it has no flowType, and its price, tax and amount fields keep the same XML names.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fifteen propOrder names must match the element fields one to one. status is left out because
 * it is an attribute, and propOrder orders only elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderResponseItemDTO", propOrder = {
        "gtin",
        "internalBuyerCode",
        "internalSupplierCode",
        "orderLineNumber",
        "description",
        "comment",
        "confirmedQuantity",
        "onePlaceQuantity",
        "netPrice",
        "netPriceWithVAT",
        "netAmount",
        "exciseDuty",
        "vatRate",
        "vatAmount",
        "amount"
})
public class OrderResponseItemDTO {

    @XmlElement(required = true)
    protected String gtin;
    protected String internalBuyerCode;
    protected String internalSupplierCode;
    // Required in the schema only. As a BigInteger, the value is not limited to the long range.
    @XmlElement(required = true)
    protected BigInteger orderLineNumber;
    protected String description;
    protected String comment;
    // confirmedQuantity is optional, whereas requestedQuantity in OrderItemDTO is required, so
    // readers must handle null here.
    protected QuantityDTO confirmedQuantity;
    protected QuantityDTO onePlaceQuantity;
    protected BigDecimal netPrice;
    protected BigDecimal netPriceWithVAT;
    protected BigDecimal netAmount;
    protected BigDecimal exciseDuty;
    // Written as vATRate and vATAmount in XML. The rate stays unparsed text, while the amount is
    // numeric.
    @XmlElement(name = "vATRate")
    protected String vatRate;
    @XmlElement(name = "vATAmount")
    protected BigDecimal vatAmount;
    protected BigDecimal amount;
    // status is a required attribute in the schema, and its text maps to
    // OrderResponseItemStatusDTO through the XmlEnumValue strings. Nothing in this class checks
    // that it is set.
    @XmlAttribute(name = "status", required = true)
    protected OrderResponseItemStatusDTO status;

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

    public QuantityDTO getConfirmedQuantity() {
        return confirmedQuantity;
    }

    public void setConfirmedQuantity(QuantityDTO value) {
        this.confirmedQuantity = value;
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

    public OrderResponseItemStatusDTO getStatus() {
        return status;
    }

    public void setStatus(OrderResponseItemStatusDTO value) {
        this.status = value;
    }

}
