/*
 * Binds one invoice document between XML and Java objects through JAXB, with the header keys
 * number, date and type read from attributes and the remaining parts read as child elements. The
 * header points to optional identifiers of related documents, three contractor records, a nested
 * DeliveryInfo and a nested LineItems that holds the InvoiceItemDTO rows and the totals. Instances
 * are plain mutable holders: JAXB fills the fields directly when unmarshalling, and callers read
 * or replace them through the accessors. Nothing here checks values or derives one value from
 * another.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With FIELD access JAXB reads and writes the fields themselves, so the accessors below are for
 * callers only, and propOrder fixes the order in which the listed elements are written; a renamed
 * field must also be renamed in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceDTO", propOrder = {"originOrder", "contractIdentificator", "despatchIdentificator",
    "receivingIdentificator", "blanketOrderIdentificator", "seller", "buyer", "invoicee", "deliveryInfo", "lineItems"})
public class InvoiceDTO {

    // These five links to other documents have no required flag, so any of them may stay null
    // after unmarshalling.
    protected DocumentIdentifierDTO originOrder;
    protected DocumentIdentifierDTO contractIdentificator;
    protected DocumentIdentifierDTO despatchIdentificator;
    protected DocumentIdentifierDTO receivingIdentificator;
    protected DocumentIdentifierDTO blanketOrderIdentificator;
    // The required flag shapes the generated schema; a plain JAXB unmarshaller without a schema
    // set still accepts a document that lacks the element and leaves the field null.
    @XmlElement(required = true)
    protected ContractorDTO seller;
    @XmlElement(required = true)
    protected ContractorDTO buyer;
    @XmlElement(required = true)
    protected ContractorDTO invoicee;
    @XmlElement(required = true)
    protected DeliveryInfo deliveryInfo;
    @XmlElement(required = true)
    protected LineItems lineItems;
    // Number, date and type are XML attributes of the invoice element, so they are kept out of
    // propOrder.
    @XmlAttribute(name = "number", required = true)
    protected String number;
    // Adapter2 converts between the attribute text and the Date, and the schema type is a date
    // without a time part.
    @XmlAttribute(name = "date", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    @XmlAttribute(name = "type", required = true)
    protected String type;

    public DocumentIdentifierDTO getOriginOrder() {
        return originOrder;
    }

    public void setOriginOrder(DocumentIdentifierDTO value) {
        this.originOrder = value;
    }

    public DocumentIdentifierDTO getContractIdentificator() {
        return contractIdentificator;
    }

    public void setContractIdentificator(DocumentIdentifierDTO value) {
        this.contractIdentificator = value;
    }

    public DocumentIdentifierDTO getDespatchIdentificator() {
        return despatchIdentificator;
    }

    public void setDespatchIdentificator(DocumentIdentifierDTO value) {
        this.despatchIdentificator = value;
    }

    public DocumentIdentifierDTO getReceivingIdentificator() {
        return receivingIdentificator;
    }

    public void setReceivingIdentificator(DocumentIdentifierDTO value) {
        this.receivingIdentificator = value;
    }

    public DocumentIdentifierDTO getBlanketOrderIdentificator() {
        return blanketOrderIdentificator;
    }

    public void setBlanketOrderIdentificator(DocumentIdentifierDTO value) {
        this.blanketOrderIdentificator = value;
    }

    public ContractorDTO getSeller() {
        return seller;
    }

    public void setSeller(ContractorDTO value) {
        this.seller = value;
    }

    public ContractorDTO getBuyer() {
        return buyer;
    }

    public void setBuyer(ContractorDTO value) {
        this.buyer = value;
    }

    public ContractorDTO getInvoicee() {
        return invoicee;
    }

    public void setInvoicee(ContractorDTO value) {
        this.invoicee = value;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo value) {
        this.deliveryInfo = value;
    }

    public LineItems getLineItems() {
        return lineItems;
    }

    public void setLineItems(LineItems value) {
        this.lineItems = value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    // The delivery block is an anonymous type of the invoice; all three parts are optional and may
    // be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"waybill", "shipFrom", "shipTo"})
    public static class DeliveryInfo {

        protected DocumentIdentifierDTO waybill;
        protected ContractorDTO shipFrom;
        protected ContractorDTO shipTo;

        public DocumentIdentifierDTO getWaybill() {
            return waybill;
        }

        public void setWaybill(DocumentIdentifierDTO value) {
            this.waybill = value;
        }

        public ContractorDTO getShipFrom() {
            return shipFrom;
        }

        public void setShipFrom(ContractorDTO value) {
            this.shipFrom = value;
        }

        public ContractorDTO getShipTo() {
            return shipTo;
        }

        public void setShipTo(ContractorDTO value) {
            this.shipTo = value;
        }
    }

    // The item block is also anonymous; it wraps the repeated lineItem elements between the
    // currency code and the totals.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"currencyISOCode", "lineItem", "totalSumExcludingTaxes", "totalVATAmount", "totalAmount"})
    public static class LineItems {

        // The currency code is required here, unlike the optional one in OrderDTO.LineItems.
        @XmlElement(required = true)
        protected String currencyISOCode;
        protected List<InvoiceItemDTO> lineItem;
        // The totals are stored as they arrive and never recomputed: with 100.00 excluding taxes
        // and 20.00 VAT, a total of 130.00 is kept as given.
        protected BigDecimal totalSumExcludingTaxes;
        protected BigDecimal totalVATAmount;
        protected BigDecimal totalAmount;

        public String getCurrencyISOCode() {
            return currencyISOCode;
        }

        public void setCurrencyISOCode(String value) {
            this.currencyISOCode = value;
        }

        // There is no setter for the list; the getter creates an empty list on first call and
        // returns that same live list afterwards, so callers add rows to it directly, and a
        // missing list is never returned as null.
        public List<InvoiceItemDTO> getLineItem() {
            if (lineItem == null) {
                lineItem = new ArrayList<InvoiceItemDTO>();
            }
            return this.lineItem;
        }

        public BigDecimal getTotalSumExcludingTaxes() {
            return totalSumExcludingTaxes;
        }

        public void setTotalSumExcludingTaxes(BigDecimal value) {
            this.totalSumExcludingTaxes = value;
        }

        public BigDecimal getTotalVATAmount() {
            return totalVATAmount;
        }

        public void setTotalVATAmount(BigDecimal value) {
            this.totalVATAmount = value;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal value) {
            this.totalAmount = value;
        }
    }
}
