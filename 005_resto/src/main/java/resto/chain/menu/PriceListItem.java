package resto.chain.menu;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.back.store.ProductSizeKey;
import resto.back.store.TaxCategory;
import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.utils.time.PeriodScheduleInfo;

/**
 * Record of the price list (menu) of a department: the price of a product (size) and whether it
 * is on the menu, from the date of the menu change document that set it. A record with a
 * schedule is in force only in the periods of the schedule.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class PriceListItem extends AbstractKeyedTimeTableItem<PriceListItemKey> {

    /**
     * These name field paths by string ("key.department" goes through the embedded key), so
     * renaming key, department, product or dateTo needs them changed too.
     */
    public static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<>("key.department");
    public static final Property<Product> PRODUCT = new Property<>("key.product");

    @NotNull
    @Embedded
    @org.jetbrains.annotations.NotNull
    private PriceListItemKey key;

    /** Menu change document that set the record. */
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid documentId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private PeriodScheduleInfo schedule;

    /**
     * May be null; the record can exist without a base price.
     */
    @DefaultNull
    @Nullable
    private BigDecimal price;

    /** Whether the product is on the menu. */
    @DefaultBool(true)
    private boolean including = true;

    /** Dish of the day in the department. */
    @DefaultBool(false)
    private boolean dishOfDay;

    /** Sold by the flyer program in the department. */
    @DefaultBool(false)
    private boolean flyerProgram;

    /** Tax category of the product in the department; null: the product's own. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private TaxCategory taxCategory;

    /**
     * Never null; the whole map is stored in one serialized XML value.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "PriceListItem"),
            @Parameter(name = "fieldName", value = "pricesForCategories")
    })
    @org.jetbrains.annotations.NotNull
    private Map<ClientPriceCategory, BigDecimal> pricesForCategories = new HashMap<>();

    @ConstructorWithoutArgs
    protected PriceListItem() {
    }

    /**
     * The map is kept as given, not copied. dishOfDay, flyerProgram and taxCategory are not
     * arguments, so they stay false, false and null until setMenuSettings is called.
     */
    public PriceListItem(Guid id, @org.jetbrains.annotations.NotNull Date dateFrom, @org.jetbrains.annotations.NotNull PriceListItemKey key,
                         @org.jetbrains.annotations.NotNull Guid documentId, @Nullable PeriodScheduleInfo schedule,
                         @Nullable BigDecimal price, boolean including,
                         @org.jetbrains.annotations.NotNull Map<ClientPriceCategory, BigDecimal> pricesForCategories) {
        super(id, dateFrom);
        this.key = key;
        this.documentId = documentId;
        this.schedule = schedule;
        this.price = price;
        this.including = including;
        this.pricesForCategories = pricesForCategories;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public PriceListItemKey getKey() {
        return key;
    }

    @Override
    public int getItemsCount() {
        // Always 0.
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public DepartmentEntity getDepartment() {
        return key.getDepartment();
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return key.getProduct();
    }

    @org.jetbrains.annotations.NotNull
    public ProductSizeKey getProductSizeKey() {
        return key.getProductSizeKey();
    }

    @org.jetbrains.annotations.NotNull
    public Guid getDocumentId() {
        return documentId;
    }

    @Nullable
    public PeriodScheduleInfo getSchedule() {
        return schedule;
    }

    public boolean isScheduled() {
        // True exactly when a schedule is set; unscheduled records have no period limit.
        return schedule != null;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    public boolean isIncluded() {
        return including;
    }

    public boolean isDishOfDay() {
        return dishOfDay;
    }

    public boolean isFlyerProgram() {
        return flyerProgram;
    }

    @Nullable
    public TaxCategory getTaxCategory() {
        return taxCategory;
    }

    /** Sets the dish-of-the-day and flyer program flags and the tax category of the record. */
    public void setMenuSettings(boolean dishOfDay, boolean flyerProgram, @Nullable TaxCategory taxCategory) {
        // Sets the fields directly, with no updating() or update() call.
        this.dishOfDay = dishOfDay;
        this.flyerProgram = flyerProgram;
        this.taxCategory = taxCategory;
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public Map<ClientPriceCategory, BigDecimal> getPricesForCategories() {
        // A read-only view over this record's own map, not a snapshot.
        return Collections.unmodifiableMap(pricesForCategories);
    }

    /**
     * Whether the product is on the menu for each client price category the record names: it is
     * for a category that it has a price for.
     */
    @org.jetbrains.annotations.NotNull
    public Map<ClientPriceCategory, Boolean> getIncludeForCategories() {
        Map<ClientPriceCategory, Boolean> result = new HashMap<>();
        // A category mapped to a null price counts as off the menu. A category missing from the
        // map is absent from the result as well, so a missing entry and false are not the same.
        // For example, {A: 100, B: null} gives {A: true, B: false}, and C does not appear.
        pricesForCategories.forEach((category, categoryPrice) -> result.put(category, categoryPrice != null));
        return result;
    }

    /**
     * The record without the prices of deleted client price categories: this record itself when
     * it has none, else a detached copy with the same id.
     */
    @org.jetbrains.annotations.NotNull
    public PriceListItem copyWithoutDeletedCategories() {
        // Fast path returns this very instance, so callers must not assume they got a copy they
        // may change.
        if (pricesForCategories.keySet().stream().noneMatch(ClientPriceCategory::isDeleted)) {
            return this;
        }
        // Null prices of non-deleted categories are kept, so exclusions for live categories
        // survive the copy.
        Map<ClientPriceCategory, BigDecimal> prices = new HashMap<>();
        pricesForCategories.forEach((category, categoryPrice) -> {
            if (!category.isDeleted()) {
                prices.put(category, categoryPrice);
            }
        });
        // Same id, dates, key, document and prices, with only the deleted categories dropped. The
        // copy gets the new filtered map, not this record's map.
        PriceListItem copy = new PriceListItem(getId(), getDateFrom(), key, documentId, schedule, price, including, prices);
        // The constructor does not take dateTo, so it is copied here; leaving this out would give
        // the copy no end date.
        copy.setDateTo(getDateTo());
        // These flags and the tax category are not constructor arguments either; without this line
        // the copy would fall back to false, false and null.
        copy.setMenuSettings(dishOfDay, flyerProgram, taxCategory);
        return copy;
    }
}
