/*
 * Stores, for one product and one period from dateFrom to dateTo, the goods its assembly chart
 * breaks down to. PreparedAssemblyChartTable.recomputePrepared builds each one in a fixed order:
 * it creates the chart, registers each PreparedAssemblyChartItem through addItem, then saves. It
 * also shortens or splits older charts of the same product through the package-private date
 * setters, or deletes them. Hibernate cascades saves and deletes of the chart to its items and
 * removes items dropped from the list.
 */
package resto.back.store.recompute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.back.store.Product;
import resto.back.timetable.TimeTableItem;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.utils.DateUtils;

/**
 * Технологическая карта, подготовленная для пересчёта себестоимости: действует с dateFrom до dateTo, её
 * строки ({@link PreparedAssemblyChartItem}) хранятся в своей таблице.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class PreparedAssemblyChart extends CachedEntity implements TimeTableItem {

    /**
     * The strings are property names that criteria use, so keep them equal to the field names.
     * getAllByIntersection uses them to select charts whose product is equal and whose dateTo is
     * after the period start.
     */
    public static final Property<Product> PRODUCT = new Property<>("product");
    public static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    /**
     * This is the inverse side of PreparedAssemblyChartItem.chart. An item is stored with the
     * chart set in its own field, so it must both point here and be added through addItem.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "chart")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @org.jetbrains.annotations.NotNull
    private List<PreparedAssemblyChartItem> items = new ArrayList<>();

    @ConstructorWithoutArgs
    protected PreparedAssemblyChart() {
        dateTo = null;
    }

    public PreparedAssemblyChart(@org.jetbrains.annotations.NotNull Product product, @org.jetbrains.annotations.NotNull Date dateFrom,
                                 @org.jetbrains.annotations.NotNull Date dateTo) {
        super(Guid.next());
        this.product = product;
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    /** Returns a read-only view. */
    @org.jetbrains.annotations.NotNull
    public List<PreparedAssemblyChartItem> getItems() {
        // The view follows later addItem calls. Changes can go only through addItem.
        return Collections.unmodifiableList(items);
    }

    void addItem(@org.jetbrains.annotations.NotNull PreparedAssemblyChartItem item) {
        items.add(item);
    }

    /**
     * The assignment sits between updating() and update(). Keep that order for any new change to a
     * field.
     */
    void setDateFrom(@org.jetbrains.annotations.NotNull Date dateFrom) {
        updating();
        this.dateFrom = DateUtils.copyDate(dateFrom);
        update();
    }

    /**
     * Example from recomputePrepared: an existing chart for days 1–10 and a new period of days 5–8
     * give a saved tail copy for days 8–10, and this chart then ends at day 5.
     */
    void setDateTo(@org.jetbrains.annotations.NotNull Date dateTo) {
        updating();
        this.dateTo = DateUtils.copyDate(dateTo);
        update();
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
