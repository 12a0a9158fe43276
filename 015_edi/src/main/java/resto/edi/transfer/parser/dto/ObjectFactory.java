/*
 * Creates an empty instance of each DTO of this package, top-level and nested, for JAXB and for
 * callers. A JAXBContext built from the package name looks for this class to learn which types
 * belong to it, so a new DTO type, nested ones included, needs its own create method here to be
 * known through the package. Each method returns a fresh object with every field null or default
 * and keeps no state between calls.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The registry annotation marks this class as the package's factory for JAXB.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB creates the factory reflectively, so a public no-argument constructor must stay.
     */
    public ObjectFactory() {
    }

    public EDIMessage createEDIMessage() {
        return new EDIMessage();
    }

    public ContractorDTO createContractorDTO() {
        return new ContractorDTO();
    }

    public ReceivingAdviceDTO createReceivingAdviceDTO() {
        return new ReceivingAdviceDTO();
    }

    public InvoiceDTO createInvoiceDTO() {
        return new InvoiceDTO();
    }

    public DespatchAdviceDTO createDespatchAdviceDTO() {
        return new DespatchAdviceDTO();
    }

    /**
     * Nested block types are created by the same factory; the method name joins the outer and
     * inner class names.
     */
    public DespatchAdviceDTO.DeliveryInfo createDespatchAdviceDTODeliveryInfo() {
        return new DespatchAdviceDTO.DeliveryInfo();
    }

    public OrderResponseDTO createOrderResponseDTO() {
        return new OrderResponseDTO();
    }

    public OrderDTO createOrderDTO() {
        return new OrderDTO();
    }

    public EDIMessage.InterchangeHeader createEDIMessageInterchangeHeader() {
        return new EDIMessage.InterchangeHeader();
    }

    public InvoiceItemDTO createInvoiceItemDTO() {
        return new InvoiceItemDTO();
    }

    public DespatchAdviceItemDTO createDespatchAdviceItemDTO() {
        return new DespatchAdviceItemDTO();
    }

    public QuantityDTO createQuantityDTO() {
        return new QuantityDTO();
    }

    public DocumentIdentifierDTO createDocumentIdentifierDTO() {
        return new DocumentIdentifierDTO();
    }

    public OrderItemDTO createOrderItemDTO() {
        return new OrderItemDTO();
    }

    public ReceivingAdviceItemDTO createReceivingAdviceItemDTO() {
        return new ReceivingAdviceItemDTO();
    }

    public OrderResponseItemDTO createOrderResponseItemDTO() {
        return new OrderResponseItemDTO();
    }

    public ContractorDTO.Organization createContractorDTOOrganization() {
        return new ContractorDTO.Organization();
    }

    public ContractorDTO.SelfEmployed createContractorDTOSelfEmployed() {
        return new ContractorDTO.SelfEmployed();
    }

    public ContractorDTO.RussianAddress createContractorDTORussianAddress() {
        return new ContractorDTO.RussianAddress();
    }

    public ContractorDTO.ForeignAddress createContractorDTOForeignAddress() {
        return new ContractorDTO.ForeignAddress();
    }

    public ReceivingAdviceDTO.DeliveryInfo createReceivingAdviceDTODeliveryInfo() {
        return new ReceivingAdviceDTO.DeliveryInfo();
    }

    public ReceivingAdviceDTO.LineItems createReceivingAdviceDTOLineItems() {
        return new ReceivingAdviceDTO.LineItems();
    }

    public InvoiceDTO.DeliveryInfo createInvoiceDTODeliveryInfo() {
        return new InvoiceDTO.DeliveryInfo();
    }

    public InvoiceDTO.LineItems createInvoiceDTOLineItems() {
        return new InvoiceDTO.LineItems();
    }

    public DespatchAdviceDTO.LineItems createDespatchAdviceDTOLineItems() {
        return new DespatchAdviceDTO.LineItems();
    }

    /**
     * A type nested two levels deep follows the same naming, joining all three class names.
     */
    public DespatchAdviceDTO.DeliveryInfo.Transportation createDespatchAdviceDTODeliveryInfoTransportation() {
        return new DespatchAdviceDTO.DeliveryInfo.Transportation();
    }

    public OrderResponseDTO.DeliveryInfo createOrderResponseDTODeliveryInfo() {
        return new OrderResponseDTO.DeliveryInfo();
    }

    public OrderResponseDTO.LineItems createOrderResponseDTOLineItems() {
        return new OrderResponseDTO.LineItems();
    }

    public OrderDTO.DeliveryInfo createOrderDTODeliveryInfo() {
        return new OrderDTO.DeliveryInfo();
    }

    public OrderDTO.LineItems createOrderDTOLineItems() {
        return new OrderDTO.LineItems();
    }
}
