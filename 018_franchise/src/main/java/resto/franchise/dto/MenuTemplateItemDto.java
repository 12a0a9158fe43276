/*
 * One price row of a menu template: position number, product, optional product size, base-category
 * price and per-category prices. Product, size and category references become franchise original
 * UUIDs via DtoHelper, and prices are kept as the BigDecimal values taken from the
 * MenuTemplateItem.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.menu.MenuTemplateItem;

@XmlAccessorType(XmlAccessType.FIELD)
public class MenuTemplateItemDto {

    private int num;

    @NotNull
    private UUID product = null;

    @Nullable
    private UUID productSize;

    /**
     * A MenuTemplateItem without a base-category price leaves this null.
     */
    @Nullable
    private BigDecimal priceForBaseCategory;

    @NotNull
    private Map<UUID, BigDecimal> pricesForCategories = null;

    @SuppressWarnings("NullableProblems")
    private MenuTemplateItemDto() {
    }

    public MenuTemplateItemDto(@NotNull MenuTemplateItem menuTemplateItem) {

        this.num = menuTemplateItem.getNum();
        // The product is required because getOriginalUUID is called here without a null guard. The
        // product size on the next line, by contrast, becomes null when absent.
        this.product = DtoHelper.getOriginalUUID(menuTemplateItem.getProduct());
        this.productSize = DtoHelper.getOriginalUUIDNullable(menuTemplateItem.getProductSize());
        this.priceForBaseCategory = menuTemplateItem.getPriceForBaseCategory();

        this.pricesForCategories = new HashMap<>();

        // Keys are the categories' original UUIDs; if two categories share one original UUID, the
        // one iterated last keeps its price in the map.
        menuTemplateItem.getPricesForCategories().forEach((category, price) -> {

            this.pricesForCategories.put(
                    DtoHelper.getOriginalUUID(category),
                    price);
        });
    }

    public int getNum() {
        return num;
    }

    @NotNull
    public UUID getProduct() {
        UUID productId = this.product;
        // Throws IllegalStateException while product is unset, as on the no-argument instance
        // before unmarshalling.
        if (productId == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MenuTemplateItemDto", "getProduct"));
        } else {
            return productId;
        }
    }

    @Nullable
    public UUID getProductSize() {
        return productSize;
    }

    @Nullable
    public BigDecimal getPriceForBaseCategory() {
        return priceForBaseCategory;
    }

    @NotNull
    public Map<UUID, BigDecimal> getPricesForCategories() {
        Map<UUID, BigDecimal> prices = this.pricesForCategories;
        if (prices == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/MenuTemplateItemDto", "getPricesForCategories"));
        } else {
            return prices;
        }
    }
}
