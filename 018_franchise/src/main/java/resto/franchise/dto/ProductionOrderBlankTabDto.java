/*
 * One tab of a production order blank. It copies the name, store UUID and number from the entity
 * and converts each blank item into a ProductionOrderBlankItemDto, keeping the list order.
 */
package resto.franchise.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.jetbrains.annotations.NotNull;

import resto.chain.production.ProductionOrderBlankTab;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductionOrderBlankTabDto {

    private String name;

    private UUID storeId;

    private int num;

    /**
     * Items are written inside a single blankItems element, each as a blankItem child.
     */
    @XmlElementWrapper(name = "blankItems")
    @XmlElement(name = "blankItem")
    private List<ProductionOrderBlankItemDto> blankItems = new ArrayList<>();

    private ProductionOrderBlankTabDto() {
    }


    ProductionOrderBlankTabDto(@NotNull ProductionOrderBlankTab tab) {
        this.name = tab.getName();
        // The store is kept as the entity's own UUID and is not passed through DtoHelper like the
        // product references are.
        this.storeId = tab.getStoreUuid();
        this.num = tab.getNum();
        this.blankItems.addAll(tab.getBlankItems().stream().map(ProductionOrderBlankItemDto::new).collect(Collectors.toList()));
    }

    public String getName() {
        return name;
    }

    public UUID getStoreId() {
        return storeId;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns the live list, so edits by the caller change this tab.
     */
    public List<ProductionOrderBlankItemDto> getBlankItems() {
        return blankItems;
    }
}
