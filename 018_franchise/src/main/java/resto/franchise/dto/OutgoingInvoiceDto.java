/*
 * Builds an outgoing-invoice snapshot for XML transfer from an OutgoingInvoice. The constructor
 * passes the invoice id, incoming date, status, number and comment to DocumentDto. It records the
 * source store as an OuterEntityInfoDto and the destination as the supplier's represented
 * franchise outer-entity id. It then converts each invoice item to an OutgoingInvoiceItemDto.
 * toStringHelper adds the two store fields to the parent's description.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.OutgoingInvoice;

@XmlRootElement(name = "outgoingInvoice")
@XmlAccessorType(XmlAccessType.FIELD)
public final class OutgoingInvoiceDto extends DocumentDto {

  /**
   * Serialized as one <items> wrapper containing an <item> element per entry.
   */
  @XmlElementWrapper(name = "items")
  @XmlElement(name = "item")
  private final List<OutgoingInvoiceItemDto> items = Lists.newArrayList();

  @NotNull
  private OuterEntityInfoDto storeFromInfo = null;
  private UUID storeToId;

  @SuppressWarnings({"UnusedDeclaration"})
  private OutgoingInvoiceDto() {
  }

  public OutgoingInvoiceDto(@NotNull OutgoingInvoice outgoingInvoice) {
    // The invoice id supplies both of the first two DocumentDto arguments.
    super(
        outgoingInvoice.getId().toUUID(),
        outgoingInvoice.getId().toUUID(),
        outgoingInvoice.getDateIncoming(),
        outgoingInvoice.getStatus(),
        outgoingInvoice.getDocumentNumber(),
        outgoingInvoice.getComment()
    );
    this.storeFromInfo = new OuterEntityInfoDto(outgoingInvoice.getDefaultStore());
    // The destination is not read from a store but from the supplier, as the franchise outer
    // entity it represents, converted to a UUID.
    this.storeToId = outgoingInvoice.getSupplier().getRepresentedFranchiseOuterEntityId().toUUID();
    // The stream keeps the order of getItems, so items appear in the XML in the invoice's own
    // order.
    this.items.addAll(outgoingInvoice
        .getItems()
        .stream()
        .map(OutgoingInvoiceItemDto::new)
        .collect(Collectors.toList()));
  }

  @SuppressWarnings("unused")
  public List<OutgoingInvoiceItemDto> getItems() {
    return items;
  }

  @NotNull
  public OuterEntityInfoDto getStoreFromInfo() {
    return storeFromInfo;
  }

  public UUID getStoreToId() {
    return storeToId;
  }

  /**
   * Items are left out of the string form; only the two store fields are appended to the parent's
   * output.
   */
  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper()
        .add("storeFrom", storeFromInfo)
        .add("storeToId", storeToId);
  }
}
