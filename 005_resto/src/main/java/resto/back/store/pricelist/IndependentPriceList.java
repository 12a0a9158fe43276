package resto.back.store.pricelist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.utils.DateUtils;

/**
 * Price list of incoming prices that does not depend on the supplier, in force from its start date to its end date.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IndependentPriceList extends PersistedEntity {

    /** Key of the time table of the independent price lists: they make one table. */
    public static final String KEY_EMPTY = "";

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<IndependentPriceListItem> items = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IndependentPriceList() {
    }

    public IndependentPriceList(@org.jetbrains.annotations.NotNull Date dateFrom, @org.jetbrains.annotations.NotNull Date dateTo) {
        super(Guid.next());
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<IndependentPriceListItem> getItems() {
        // The view wraps the current list. After setItems swaps in a new list, a view taken
        // earlier still shows the old items.
        return Collections.unmodifiableList(items);
    }

    public void setItems(@org.jetbrains.annotations.NotNull Collection<IndependentPriceListItem> items) {
        // Every change goes between updating() and update(). add and setDateTo keep the same
        // order.
        updating();
        // Copied into a new list, so later changes to the caller's collection do not reach the
        // price list.
        this.items = new ArrayList<>(items);
        update();
    }

    /** Adds an item. */
    public void add(@org.jetbrains.annotations.NotNull IndependentPriceListItem item) {
        updating();
        items.add(item);
        update();
    }

    /** Sets the end of the period the price list is in force (exclusive). */
    public void setDateTo(@org.jetbrains.annotations.NotNull Date dateTo) {
        updating();
        // The end is exclusive, so when a previous list is cut at a new list's start, that start
        // date belongs only to the new list.
        this.dateTo = DateUtils.copyDate(dateTo);
        update();
    }
}
