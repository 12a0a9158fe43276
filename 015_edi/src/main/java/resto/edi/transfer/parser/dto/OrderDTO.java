/*
 * Binds one purchase order between XML and Java objects through JAXB: number, date and status are
 * attributes, and the rest are child elements in propOrder order. The order refers to optional
 * related documents, names the seller, buyer and an optional invoicee, and holds a nested
 * DeliveryInfo with requested dates and parties and a nested LineItems with OrderItemDTO rows and
 * totals. JAXB fills the fields directly; the accessors only read or replace them. Dates pass
 * through two adapters: Adapter2 for the order date as a date and Adapter1 for the delivery times
 * as date-times.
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
 * Field access means JAXB binds the fields, not the accessors; propOrder lists the elements in
 * write order, with comment placed between delivery info and the item block.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderDTO", propOrder = {"proposalOrdersIdentificator", "promotionDealNumber", "contractIdentificator",
    "blanketOrderIdentificator", "seller", "buyer", "invoicee", "deliveryInfo", "comment", "lineItems"})
public class OrderDTO {

    // The proposal, contract and blanket order references and the promotion deal number are
    // optional and may stay null.
    protected DocumentIdentifierDTO proposalOrdersIdentificator;
    protected String promotionDealNumber;
    protected DocumentIdentifierDTO contractIdentificator;
    protected DocumentIdentifierDTO blanketOrderIdentificator;
    @XmlElement(required = true)
    protected ContractorDTO seller;
    @XmlElement(required = true)
    protected ContractorDTO buyer;
    // Unlike InvoiceDTO, the invoicee has no required flag in an order.
    protected ContractorDTO invoicee;
    @XmlElement(required = true)
    protected DeliveryInfo deliveryInfo;
    // A free-text comment for the whole order, separate from any comment on a single row.
    protected String comment;
    @XmlElement(required = true)
    protected LineItems lineItems;
    @XmlAttribute(name = "number", required = true)
    protected String number;
    // Adapter2 converts the attribute text to a Date with no time part, as in InvoiceDTO.
    @XmlAttribute(name = "date", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    // The status is an attribute typed by OrderStatusDTO, so the attribute text must match one of
    // that type's XML values.
    @XmlAttribute(name = "status", required = true)
    protected OrderStatusDTO status;

    public DocumentIdentifierDTO getProposalOrdersIdentificator() {
        return proposalOrdersIdentificator;
    }

    public void setProposalOrdersIdentificator(DocumentIdentifierDTO value) {
        this.proposalOrdersIdentificator = value;
    }

    public String getPromotionDealNumber() {
        return promotionDealNumber;
    }

    public void setPromotionDealNumber(String value) {
        this.promotionDealNumber = value;
    }

    public DocumentIdentifierDTO getContractIdentificator() {
        return contractIdentificator;
    }

    public void setContractIdentificator(DocumentIdentifierDTO value) {
        this.contractIdentificator = value;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        this.comment = value;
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

    public OrderStatusDTO getStatus() {
        return status;
    }

    public void setStatus(OrderStatusDTO value) {
        this.status = value;
    }

    // The delivery block is an anonymous type of the order; every field in it is optional and may
    // be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"requestedDeliveryDateTime", "exportDateTimeFromSupplier", "shipFrom", "shipTo", "transportBy"})
    public static class DeliveryInfo {

        // The element is declared with type String and Adapter1 converts that text to and from the
        // Date, here with the schema type dateTime so a time of day is kept.
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date requestedDeliveryDateTime;
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1.class)
        @XmlSchemaType(name = "dateTime")
        protected Date exportDateTimeFromSupplier;
        protected ContractorDTO shipFrom;
        protected ContractorDTO shipTo;
        protected String transportBy;

        public Date getRequestedDeliveryDateTime() {
            return requestedDeliveryDateTime;
        }

        public void setRequestedDeliveryDateTime(Date value) {
            this.requestedDeliveryDateTime = value;
        }

        public Date getExportDateTimeFromSupplier() {
            return exportDateTimeFromSupplier;
        }

        public void setExportDateTimeFromSupplier(Date value) {
            this.exportDateTimeFromSupplier = value;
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

        public String getTransportBy() {
            return transportBy;
        }

        public void setTransportBy(String value) {
            this.transportBy = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"currencyISOCode", "lineItem", "totalSumExcludingTaxes", "totalVATAmount", "totalAmount"})
    public static class LineItems {

        // Here the currency code is optional while the row list is marked required, the reverse of
        // InvoiceDTO.LineItems.
        protected String currencyISOCode;
        @XmlElement(required = true)
        protected List<OrderItemDTO> lineItem;
        // The totals are stored as received: 200.00 excluding taxes and 40.00 VAT sit next to
        // whatever total the order states.
        protected BigDecimal totalSumExcludingTaxes;
        protected BigDecimal totalVATAmount;
        protected BigDecimal totalAmount;

        public String getCurrencyISOCode() {
            return currencyISOCode;
        }

        public void setCurrencyISOCode(String value) {
            this.currencyISOCode = value;
        }

        // The list has no setter; the first call creates an empty list and later calls return that
        // same list, which callers change in place.
        public List<OrderItemDTO> getLineItem() {
            if (lineItem == null) {
                lineItem = new ArrayList<OrderItemDTO>();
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
