/*
 * Models a receiving advice document for JAXB. Root attributes carry its number and date, and
 * child elements, in the fixed order of propOrder, hold the order, contract, despatch and blanket
 * order references, the parties, the delivery details and the received lines. DeliveryInfo holds a
 * single reception timestamp plus the ship-from and ship-to parties. LineItems holds the
 * ReceivingAdviceItemDTO lines and the totals. Unlike OrderResponseDTO, the element order is
 * fixed, and there is no status attribute or currency code.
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
 * propOrder lists the nine elements in the order they are written, and the number and date
 * attributes sit outside it. A new element field needs a matching entry here, or JAXB refuses the
 * class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceivingAdviceDTO", propOrder = {
    "originOrder",
    "contractIdentificator",
    "despatchIdentificator",
    "blanketOrderIdentificator",
    "seller",
    "buyer",
    "invoicee",
    "deliveryInfo",
    "lineItems"
})
public class ReceivingAdviceDTO {

    @XmlElement(required = true)
    protected DocumentIdentifierDTO originOrder;
    protected DocumentIdentifierDTO contractIdentificator;
    // despatchIdentificator is required in the schema alongside originOrder, seller, buyer and
    // lineItems. As with those fields, it may still be null after reading.
    @XmlElement(required = true)
    protected DocumentIdentifierDTO despatchIdentificator;
    protected DocumentIdentifierDTO blanketOrderIdentificator;
    @XmlElement(required = true)
    protected ContractorDTO seller;
    @XmlElement(required = true)
    protected ContractorDTO buyer;
    protected ContractorDTO invoicee;
    // DeliveryInfo and LineItems here resolve to the nested classes of this type, not those of
    // OrderResponseDTO, even though the names are the same.
    protected DeliveryInfo deliveryInfo;

    @XmlElement(required = true)
    protected LineItems lineItems;
    @XmlAttribute(name = "number")
    protected String number;
    // Adapter2 converts this attribute. xs:date in the schema means a calendar date without a time
    // of day, matching the root date of OrderResponseDTO.
    @XmlAttribute(name = "date")
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Date date;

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

    // An anonymous nested type whose element order puts receptionDateTime before shipFrom and
    // shipTo.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "receptionDateTime",
        "shipFrom",
        "shipTo"
    })
    public static class DeliveryInfo {

        // Stored as a Date but exchanged as xs:dateTime text through Adapter1, so, unlike the root
        // date, it can carry a time of day.
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date receptionDateTime;
        protected ContractorDTO shipFrom;
        protected ContractorDTO shipTo;

        public Date getReceptionDateTime() {
            return receptionDateTime;
        }

        public void setReceptionDateTime(Date value) {
            this.receptionDateTime = value;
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

    // Groups the received lines with the totals. Unlike the order response's line items, it has no
    // currency element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "lineItem",
        "totalSumExcludingTaxes",
        "totalVATAmount",
        "totalAmount"
    })
    public static class LineItems {

        // Unlike OrderResponseDTO.LineItems, lineItem is not marked required, so a document with
        // no lines still fits the schema.
        protected List<ReceivingAdviceItemDTO> lineItem;
        // The totals are kept as given, and no code here sums the lines to check them.
        protected BigDecimal totalSumExcludingTaxes;
        protected BigDecimal totalVATAmount;
        protected BigDecimal totalAmount;

        // Creates the list lazily and returns the live list. There is no setter, so JAXB fills the
        // field directly and other callers add through this getter. On a LineItems where nothing
        // was read or added, it returns a list of size 0, not null.
        public List<ReceivingAdviceItemDTO> getLineItem() {
            if (lineItem == null) {
                lineItem = new ArrayList<>();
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
