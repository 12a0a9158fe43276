/*
 * Maps the root eDIMessage element that wraps each exchanged document: a required interchange
 * header naming sender, recipient and document type, followed by one slot for each kind of
 * document body. As the XmlRootElement, this is the type a JAXB unmarshaller returns for the whole
 * document, and the body is reached through the matching getter, such as getDespatchAdvice for a
 * DespatchAdviceDTO. Nothing here ties the header's documentType to which body field is set, so
 * each body field may be null. The message id and creation time are attributes of the root
 * element.
 */
package resto.edi.transfer.parser.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;



@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "interchangeHeader",
    "order",
    "orderResponse",
    "despatchAdvice",
    "invoice",
    "receivingAdvice"
})
@XmlRootElement(name = "eDIMessage")
public class EDIMessage {

    // Declared required; order, orderResponse, despatchAdvice, invoice and receivingAdvice below
    // are all optional and written after it in propOrder sequence.
    @XmlElement(required = true)
    protected InterchangeHeader interchangeHeader;

    protected OrderDTO order;

    protected OrderResponseDTO orderResponse;

    protected DespatchAdviceDTO despatchAdvice;

    protected InvoiceDTO invoice;

    protected ReceivingAdviceDTO receivingAdvice;

    // id is a required attribute; creationDateTime below is optional and converted by Adapter1 as
    // a full date-time rather than a date.
    @XmlAttribute(name = "id", required = true)
    protected String id;

    @XmlAttribute(name = "creationDateTime")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Date creationDateTime;


    public InterchangeHeader getInterchangeHeader() {
        return interchangeHeader;
    }

    public void setInterchangeHeader(final InterchangeHeader value) {
        this.interchangeHeader = value;
    }

    public OrderDTO getOrder() {
        return order;
    }

    public void setOrder(final OrderDTO value) {
        this.order = value;
    }

    public OrderResponseDTO getOrderResponse() {
        return orderResponse;
    }

    public void setOrderResponse(final OrderResponseDTO value) {
        this.orderResponse = value;
    }

    public DespatchAdviceDTO getDespatchAdvice() {
        return despatchAdvice;
    }

    public void setDespatchAdvice(final DespatchAdviceDTO value) {
        this.despatchAdvice = value;
    }

    public InvoiceDTO getInvoice() {
        return invoice;
    }

    public void setInvoice(final InvoiceDTO value) {
        this.invoice = value;
    }

    public ReceivingAdviceDTO getReceivingAdvice() {
        return receivingAdvice;
    }

    public void setReceivingAdvice(final ReceivingAdviceDTO value) {
        this.receivingAdvice = value;
    }

    public String getId() {
        return id;
    }

    public void setId(final String value) {
        this.id = value;
    }

    public Date getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(final Date value) {
        this.creationDateTime = value;
    }

    // Anonymous nested type for the interchangeHeader element; sender and recipient are kept as
    // opaque strings.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sender",
        "recipient",
        "documentType",
        "isTest"
    })
    public static class InterchangeHeader {

        @XmlElement(required = true)
        protected String sender;

        @XmlElement(required = true)
        protected String recipient;

        // Mapped as a schema string whose text must match a DocumentTypeDTO constant name exactly,
        // for example DESADV.
        @XmlElement(required = true)
        @XmlSchemaType(name = "string")
        protected DocumentTypeDTO documentType;

        // Kept as raw text rather than a boolean, so whatever text arrives is passed through
        // unchanged.
        protected String isTest;

        public String getSender() {
            return sender;
        }

        public void setSender(final String value) {
            this.sender = value;
        }

        public String getRecipient() {
            return recipient;
        }

        public void setRecipient(final String value) {
            this.recipient = value;
        }

        public DocumentTypeDTO getDocumentType() {
            return documentType;
        }

        public void setDocumentType(final DocumentTypeDTO value) {
            this.documentType = value;
        }

        public String getIsTest() {
            return isTest;
        }

        public void setIsTest(final String value) {
            this.isTest = value;
        }

    }

}
