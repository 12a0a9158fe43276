/*
 * Maps the body of a despatch advice in an EDI XML message: references to the originating order
 * and optional contract and blanket order, the parties as ContractorDTO, optional delivery details
 * and the list of despatched lines with totals. EDIMessage holds one instance in its
 * despatchAdvice field, and the document's own number and date ride as attributes on that element.
 * The nested DeliveryInfo, Transportation and LineItems are anonymous types that appear only
 * inside their parent element. Values are carried as read; no method here derives, checks or
 * reconciles any of them.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DespatchAdviceDTO", propOrder = {
    "originOrder",
    "contractIdentificator",
    "blanketOrderIdentificator",
    "seller",
    "buyer",
    "invoicee",
    "deliveryInfo",
    "lineItems"
})
public class DespatchAdviceDTO {

    // The only required document reference; contractIdentificator and blanketOrderIdentificator
    // below share its DocumentIdentifierDTO shape of number and date attributes.
    @XmlElement(required = true)
    protected DocumentIdentifierDTO originOrder;

    protected DocumentIdentifierDTO contractIdentificator;

    protected DocumentIdentifierDTO blanketOrderIdentificator;

    // Seller and buyer are declared required while invoicee below is optional; all three use the
    // same ContractorDTO layout.
    @XmlElement(required = true)
    protected ContractorDTO seller;

    @XmlElement(required = true)
    protected ContractorDTO buyer;

    protected ContractorDTO invoicee;

    protected DeliveryInfo deliveryInfo;

    @XmlElement(required = true)
    protected LineItems lineItems;

    // number and date are XML attributes of the despatchAdvice element itself, not child elements.
    @XmlAttribute(name = "number")
    protected String number;

    // Date-only attribute converted through Adapter2, while the timestamps in DeliveryInfo use
    // Adapter1.
    @XmlAttribute(name = "date")
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Date date;


    public DocumentIdentifierDTO getOriginOrder() {
        return originOrder;
    }

    public void setOriginOrder(final DocumentIdentifierDTO value) {
        this.originOrder = value;
    }

    public DocumentIdentifierDTO getContractIdentificator() {
        return contractIdentificator;
    }

    public void setContractIdentificator(final DocumentIdentifierDTO value) {
        this.contractIdentificator = value;
    }

    public DocumentIdentifierDTO getBlanketOrderIdentificator() {
        return blanketOrderIdentificator;
    }

    public void setBlanketOrderIdentificator(final DocumentIdentifierDTO value) {
        this.blanketOrderIdentificator = value;
    }

    public ContractorDTO getSeller() {
        return seller;
    }

    public void setSeller(final ContractorDTO value) {
        this.seller = value;
    }

    public ContractorDTO getBuyer() {
        return buyer;
    }

    public void setBuyer(final ContractorDTO value) {
        this.buyer = value;
    }

    public ContractorDTO getInvoicee() {
        return invoicee;
    }

    public void setInvoicee(final ContractorDTO value) {
        this.invoicee = value;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(final DeliveryInfo value) {
        this.deliveryInfo = value;
    }

    public LineItems getLineItems() {
        return lineItems;
    }

    public void setLineItems(final LineItems value) {
        this.lineItems = value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String value) {
        this.number = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date value) {
        this.date = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "estimatedDeliveryDateTime",
        "shippingDateTime",
        "shipFrom",
        "shipTo",
        "transportation"
    })
    public static class DeliveryInfo {

        // type = String.class tells JAXB the XML side is plain text, and Adapter1 converts that
        // text to a Date; both timestamps are declared required in the schema.
        @XmlElement(required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter1.class)
        @XmlSchemaType(name = "dateTime")
        protected Date estimatedDeliveryDateTime;

        @XmlElement(required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter1.class)
        @XmlSchemaType(name = "dateTime")
        protected Date shippingDateTime;

        // Optional pickup and delivery parties, again in the ContractorDTO layout.
        protected ContractorDTO shipFrom;

        protected ContractorDTO shipTo;

        protected Transportation transportation;


        public Date getEstimatedDeliveryDateTime() {
            return estimatedDeliveryDateTime;
        }

        public void setEstimatedDeliveryDateTime(final Date value) {
            this.estimatedDeliveryDateTime = value;
        }

        public Date getShippingDateTime() {
            return shippingDateTime;
        }

        public void setShippingDateTime(final Date value) {
            this.shippingDateTime = value;
        }

        public ContractorDTO getShipFrom() {
            return shipFrom;
        }

        public void setShipFrom(final ContractorDTO value) {
            this.shipFrom = value;
        }

        public ContractorDTO getShipTo() {
            return shipTo;
        }

        public void setShipTo(final ContractorDTO value) {
            this.shipTo = value;
        }

        public Transportation getTransportation() {
            return transportation;
        }

        public void setTransportation(final Transportation value) {
            this.transportation = value;
        }


        // The empty propOrder makes the transport fields an unordered group, so they may appear in
        // any order; only transportMode is declared required.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Transportation {

            @XmlElement(required = true)
            protected String transportMode;

            protected String vehicleNumber;

            protected String vehicleBrand;

            protected String nameOfCarrier;


            public String getTransportMode() {
                return transportMode;
            }

            public void setTransportMode(final String value) {
                this.transportMode = value;
            }

            public String getVehicleNumber() {
                return vehicleNumber;
            }

            public void setVehicleNumber(final String value) {
                this.vehicleNumber = value;
            }

            public String getVehicleBrand() {
                return vehicleBrand;
            }

            public void setVehicleBrand(final String value) {
                this.vehicleBrand = value;
            }

            public String getNameOfCarrier() {
                return nameOfCarrier;
            }

            public void setNameOfCarrier(final String value) {
                this.nameOfCarrier = value;
            }

        }

    }

    // Wraps the despatched lines with a currency code and three document totals. The totals are
    // stored exactly as received, and nothing here sums the lines or compares them with these
    // values.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "currencyISOCode",
        "lineItem",
        "totalSumExcludingTaxes",
        "totalVATAmount",
        "totalAmount"
    })
    public static class LineItems {

        protected String currencyISOCode;

        // Each entry is one repeated lineItem element in document order; JAXB fills it through the
        // field during unmarshalling.
        protected List<DespatchAdviceItemDTO> lineItem;

        protected BigDecimal totalSumExcludingTaxes;

        protected BigDecimal totalVATAmount;

        protected BigDecimal totalAmount;


        public String getCurrencyISOCode() {
            return currencyISOCode;
        }

        public void setCurrencyISOCode(final String value) {
            this.currencyISOCode = value;
        }

        // Lazily creates the list so callers never get null, and returns the live list rather than
        // a copy: with no setter, adding or removing lines goes through this list. An element with
        // no lineItem children therefore reads back as an empty list on the first call.
        public List<DespatchAdviceItemDTO> getLineItem() {
            if (lineItem == null) {
                lineItem = new ArrayList<DespatchAdviceItemDTO>();
            }
            return this.lineItem;
        }

        public BigDecimal getTotalSumExcludingTaxes() {
            return totalSumExcludingTaxes;
        }

        public void setTotalSumExcludingTaxes(final BigDecimal value) {
            this.totalSumExcludingTaxes = value;
        }

        public BigDecimal getTotalVATAmount() {
            return totalVATAmount;
        }

        public void setTotalVATAmount(final BigDecimal value) {
            this.totalVATAmount = value;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(final BigDecimal value) {
            this.totalAmount = value;
        }
    }

}
