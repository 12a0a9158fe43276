/*
 * Holds one stop-list message: a full-update flag, a set of items that each pair a product with
 * its balance, and a set of products excluded from the full stop list. Both sets start empty, and
 * callers fill them through the getters, which hand out the live sets.
 */
package resto.frontDelivery.dto.stopList;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import resto.db.DataClass;
import resto.frontDelivery.dto.product.ProductDto;

/**
 * Стоп-лист
 */
@DataClass
public class StopListDto {
    // Признак обновления полного стоп-листа
    private final boolean isFullUpdate;

    // Набор позиций стоп-листа с балансом
    private final Set<StopListItemDto> items = Sets.newHashSet();

    // Набор продуктов, исключенных из полного стоп-листа
    private final Set<ProductDto> excludedProducts = Sets.newHashSet();

    public StopListDto() {
        this.isFullUpdate = false;
    }

    public boolean isFullUpdate() {
        return isFullUpdate;
    }

    public Set<StopListItemDto> getItems() {
        return items;
    }

    public Set<ProductDto> getExcludedProducts() {
        return excludedProducts;
    }

    @Override
    public String toString() {
        // Elements are joined with commas in hash-set iteration order, so the order inside the
        // brackets can differ between runs.
        return String.format("StopListDto{full=%s, excluded=[%s], items=[%s]}",
                this.isFullUpdate(),
                this.getExcludedProducts().stream().map(ProductDto::toString).collect(Collectors.joining(",")),
                this.getItems().stream().map(StopListItemDto::toString).collect(Collectors.joining(",")));
    }
}
