/*
 * Converts a ProductionOrderDocument for transfer. The DocumentDto constructor takes the
 * document's id, original UUID, incoming date, status, number and comment. This class adds the
 * order blank id, the source store as an OuterEntityInfoDto, and one ProductionOrderItemDto per
 * document item. toString output is extended by overriding toStringHelper.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductionOrderDocument;
import resto.db.Guid;

@XmlRootElement(name = "productionOrderDocument")
@XmlAccessorType(XmlAccessType.FIELD)
public final class ProductionOrderDocumentDto extends DocumentDto {

    /**
     * Holds the document's Guid as it is, with no DtoHelper mapping to an original id. It may be
     * null.
     */
    @Nullable
    private Guid orderBlankId;

    /**
     * The list is final and created empty, so it is never null. Items are written inside an items
     * wrapper, one item element each.
     */
    @XmlElementWrapper(name = "items")
    @XmlElement(name = "item")
    @NotNull
    private final List<ProductionOrderItemDto> items = Lists.newArrayList();

    @NotNull
    private OuterEntityInfoDto storeFromInfo;

    /**
     * Used for unmarshalling; storeFromInfo stays null until it is read from XML.
     */
    private ProductionOrderDocumentDto() {
        storeFromInfo = null;
    }

    public ProductionOrderDocumentDto(@NotNull ProductionOrderDocument orderDocument) {
        super(orderDocument.getId().toUUID(), DtoHelper.getOriginalUUID(orderDocument), orderDocument.getDateIncoming(),
                orderDocument.getStatus(), orderDocument.getDocumentNumber(), orderDocument.getComment());

        this.orderBlankId = orderDocument.getOrderBlankId();
        this.storeFromInfo = new OuterEntityInfoDto(orderDocument.getStoreFrom());
        items.addAll(orderDocument.getItems().stream().map(ProductionOrderItemDto::new).collect(Collectors.toList()));
    }

    @Nullable
    public Guid getOrderBlankId() {
        return orderBlankId;
    }

    @NotNull
    public List<ProductionOrderItemDto> getItems() {
        return this.items;
    }

    @NotNull
    public OuterEntityInfoDto getStoreFromInfo() {
        return this.storeFromInfo;
    }

    /**
     * Appends the blank id and source store to the parent's fields. Items are left out of the
     * string.
     */
    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        return super.toStringHelper()
                .add("orderBlankId", orderBlankId)
                .add("storeFrom", storeFromInfo);
    }
}
