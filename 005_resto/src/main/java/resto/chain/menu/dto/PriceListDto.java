package resto.chain.menu.dto;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.chain.menu.TreeMenuChangeDocument;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Price list records set by one menu change document, with the document's id, number and date.
 */
@DataClass
public class PriceListDto {

    private Guid documentId;

    private String documentNumber;

    private Date dateIncoming;

    /**
     * Keyed by id-based keys. The linked map keeps the insertion order.
     */
    private Map<PriceListItemKeyDto, PriceListItemDto> items = new LinkedHashMap<>();

    @ConstructorWithoutArgs
    protected PriceListDto() {
    }

    /**
     * The items start empty, and callers fill them through getItems.
     */
    public PriceListDto(@NotNull TreeMenuChangeDocument document) {
        this.documentId = document.getId();
        this.documentNumber = document.getDocumentNumber();
        this.dateIncoming = document.getDateIncoming();
    }

    /**
     * Returns the live map.
     */
    @NotNull
    public Map<PriceListItemKeyDto, PriceListItemDto> getItems() {
        // Changes through the returned map change this DTO.
        return items;
    }
}
