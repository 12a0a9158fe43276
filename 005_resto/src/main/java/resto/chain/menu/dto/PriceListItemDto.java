package resto.chain.menu.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.menu.PriceListItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Price list record: when it is in force, the price, whether the product is on the menu, the
 * prices for client price categories (by category id) and the schedule id (null for none).
 */
@DataClass
public class PriceListItemDto {

    private Guid id;

    private Date dateFrom;

    private Date dateTo;

    @Nullable
    private BigDecimal price;

    private boolean included;

    @Nullable
    private Guid scheduleId;

    /**
     * Filled with the entries of the record, keyed by category id.
     */
    private Map<Guid, BigDecimal> pricesForCategories = new HashMap<>();

    @ConstructorWithoutArgs
    protected PriceListItemDto() {
    }

    public PriceListItemDto(@NotNull PriceListItem item) {
        this.id = item.getId();
        this.dateFrom = item.getDateFrom();
        this.dateTo = item.getDateTo();
        this.price = item.getPrice();
        this.included = item.isIncluded();
        // A record without a schedule gives a null schedule id.
        this.scheduleId = item.getSchedule() != null ? item.getSchedule().getId() : null;
        // Categories that share an id collapse into one entry, and the last one put wins.
        item.getPricesForCategories().forEach((category, categoryPrice) -> pricesForCategories.put(category.getId(), categoryPrice));
    }
}
