/*
 * Models an order response document for JAXB. The root element carries number, date and status as
 * XML attributes, while the referenced order, the parties, the delivery details and the line items
 * are child elements. DeliveryInfo and LineItems are nested types bound to anonymous schema types,
 * so they appear only inside this document. LineItems owns the list of OrderResponseItemDTO lines
 * along with the currency and the totals. The date fields pass through their declared adapters
 * both when reading and when writing.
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
 * The empty propOrder tells JAXB that the child elements have no fixed order. The other DTOs here
 * instead list each element in their propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderResponseDTO", propOrder = {

})
public class OrderResponseDTO {

    // originOrder, seller, buyer and lineItems are required for the schema only. The fields can
    // still be null after reading input that omits them.
    @XmlElement(required = true)
    protected DocumentIdentifierDTO originOrder;
    protected DocumentIdentifierDTO contractIdentificator;
    protected DocumentIdentifierDTO blanketOrderIdentificator;
    @XmlElement(required = true)
    protected ContractorDTO seller;
    @XmlElement(required = true)
    protected ContractorDTO buyer;
    protected ContractorDTO invoicee;
    protected OrderResponseDTO.DeliveryInfo deliveryInfo;
    @XmlElement(required = true)
    protected OrderResponseDTO.LineItems lineItems;
    // These three values are attributes, not elements. number is kept as text, so leading zeros or
    // letters survive unchanged.
    @XmlAttribute(name = "number")
    protected String number;
    // Adapter2 converts this attribute when reading and when writing. XmlSchemaType declares it as
    // xs:date, a calendar date without a time of day.
    @XmlAttribute(name = "date")
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    // Only the three XmlEnumValue strings of OrderResponseStatusDTO map to a constant, and they
    // must match exactly, including case.
    @XmlAttribute(name = "status")
    protected OrderResponseStatusDTO status;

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

    public OrderResponseDTO.DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(OrderResponseDTO.DeliveryInfo value) {
        this.deliveryInfo = value;
    }

    public OrderResponseDTO.LineItems getLineItems() {
        return lineItems;
    }

    public void setLineItems(OrderResponseDTO.LineItems value) {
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

    public OrderResponseStatusDTO getStatus() {
        return status;
    }

    public void setStatus(OrderResponseStatusDTO value) {
        this.status = value;
    }

    // name = "" makes this an anonymous type nested in its enclosing element. Its propOrder puts
    // the two timestamps before the ship-from and ship-to parties.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "estimatedDeliveryDateTime",
            "exportDateTimeFromSupplier",
            "shipFrom",
            "shipTo"
    })
    public static class DeliveryInfo {

        // type = String.class tells JAXB that the XML side is text. Adapter1 turns that text into
        // a Date on reading and back into text on writing. The schema type here is dateTime,
        // unlike the date-only root attribute handled by Adapter2.
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date estimatedDeliveryDateTime;
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date exportDateTimeFromSupplier;
        // shipFrom and shipTo reuse ContractorDTO, the same type as seller and buyer, and both are
        // optional.
        protected ContractorDTO shipFrom;
        protected ContractorDTO shipTo;

        public Date getEstimatedDeliveryDateTime() {
            return estimatedDeliveryDateTime;
        }

        public void setEstimatedDeliveryDateTime(Date value) {
            this.estimatedDeliveryDateTime = value;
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

    }

    // Groups the response lines with the currency and the totals. propOrder puts currencyISOCode
    // first and the three totals after every lineItem element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "currencyISOCode",
            "lineItem",
            "totalSumExcludingTaxes",
            "totalVATAmount",
            "totalAmount"
    })
    public static class LineItems {

        // The currency code is plain text, and nothing here checks it.
        protected String currencyISOCode;
        // Each repeated lineItem element becomes one list entry. The list has no setter, so
        // callers fill it through getLineItem.
        @XmlElement(required = true)
        protected List<OrderResponseItemDTO> lineItem;
        // The totals are stored as supplied. Setting them does not check them against the lines,
        // and nothing here derives them from the lines.
        protected BigDecimal totalSumExcludingTaxes;
        protected BigDecimal totalVATAmount;
        protected BigDecimal totalAmount;


        public String getCurrencyISOCode() {
            return currencyISOCode;
        }

        public void setCurrencyISOCode(String value) {
            this.currencyISOCode = value;
        }

        // Creates the list on first call, so a caller never gets null, even when no lineItem
        // element was read. Adding to the returned list changes this object directly. For example,
        // on a new LineItems, calling getLineItem().add(item) twice makes getLineItem().size()
        // return 2.
        public List<OrderResponseItemDTO> getLineItem() {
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
