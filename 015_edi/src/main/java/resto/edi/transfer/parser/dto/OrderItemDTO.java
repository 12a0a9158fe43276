/*
 * Holds one line of an order as a JAXB-bound bean. When XML is read, the unmarshaller writes child
 * elements straight into the fields, and callers read them through the getters; before writing
 * XML, callers fill the fields through the setters. Field access means element names come from the
 * field names or from explicit XmlElement names, not from the accessor names. The propOrder list
 * fixes the order in which the elements are written. The class does no checking or arithmetic of
 * its own, so prices, amounts and quantities pass through unchanged.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The sixteen propOrder entries must name exactly the sixteen bound fields. If a field is added
 * without being listed here, or a listed name has no field, JAXB rejects the class when the
 * context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderItemDTO", propOrder = {
        "gtin",
        "internalBuyerCode",
        "internalSupplierCode",
        "lineNumber",
        "description",
        "comment",
        "requestedQuantity",
        "onePlaceQuantity",
        "flowType",
        "netPrice",
        "netPriceWithVAT",
        "netAmount",
        "exciseDuty",
        "vatRate",
        "vatAmount",
        "amount"
})
public class OrderItemDTO {

    // required = true only marks gtin, lineNumber and requestedQuantity as mandatory in the
    // schema. Nothing in this class rejects a null value, so readers should still expect null when
    // the input lacks one of them.
    @XmlElement(required = true)
    protected String gtin;
    protected String internalBuyerCode;
    protected String internalSupplierCode;
    // A BigInteger accepts any length of integer from the XML, so the value is not limited to the
    // long range.
    @XmlElement(required = true)
    protected BigInteger lineNumber;
    protected String description;
    protected String comment;
    @XmlElement(required = true)
    protected QuantityDTO requestedQuantity;
    // Optional, and of the same QuantityDTO type as requestedQuantity, so it carries both a number
    // and a unit.
    protected QuantityDTO onePlaceQuantity;
    protected String flowType;
    protected BigDecimal netPrice;
    protected BigDecimal netPriceWithVAT;
    protected BigDecimal netAmount;
    protected BigDecimal exciseDuty;
    // The element is written as vATRate, not as the field name. The rate is kept as text, so
    // whatever the element holds passes through unparsed and no numeric check applies.
    @XmlElement(name = "vATRate")
    protected String vatRate;
    // Renamed to vATAmount in XML; unlike the rate, it is held as a number.
    @XmlElement(name = "vATAmount")
    protected BigDecimal vatAmount;
    protected BigDecimal amount;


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

    public BigInteger getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(BigInteger value) {
        this.lineNumber = value;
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

    public QuantityDTO getRequestedQuantity() {
        return requestedQuantity;
    }

    public void setRequestedQuantity(QuantityDTO value) {
        this.requestedQuantity = value;
    }

    public QuantityDTO getOnePlaceQuantity() {
        return onePlaceQuantity;
    }

    public void setOnePlaceQuantity(QuantityDTO value) {
        this.onePlaceQuantity = value;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String value) {
        this.flowType = value;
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

    // The accessor names spell VAT in capitals while the XML uses vATRate. Because access is by
    // field, renaming these methods does not change the XML.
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

}
