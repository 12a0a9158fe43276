package resto.back.timetable;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;

/**
 * Элемент расписания с ключом: для одного ключа элементы сменяют друг друга во времени, каждый
 * действует с dateFrom до dateTo (по умолчанию — бессрочно).
 *
 * @param <K> тип ключа
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractKeyedTimeTableItem<K> extends CachedEntity implements TimeTableItem {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    /**
     * The default end is MAX_DATE, so an item with no end set stays in force without limit.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo = DateUtils.copyDate(DateUtils.MAX_DATE);

    protected AbstractKeyedTimeTableItem() {
        // Used only when loading; dateFrom is required and is filled then.
        dateFrom = null;
    }

    protected AbstractKeyedTimeTableItem(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date dateFrom) {
        super(id);
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    /** Ключ, для которого действует элемент. */
    @org.jetbrains.annotations.NotNull
    public abstract K getKey();

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        // Returns the stored Date itself. Changing it bypasses updating() and update().
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateFrom(@org.jetbrains.annotations.NotNull Date dateFrom) {
        // updating() must come before the change and update() after it; both setters keep this
        // order.
        updating();
        this.dateFrom = DateUtils.copyDate(dateFrom);
        update();
    }

    public void setDateTo(@org.jetbrains.annotations.NotNull Date dateTo) {
        updating();
        this.dateTo = DateUtils.copyDate(dateTo);
        update();
    }

    /** Период действия элемента: с dateFrom включительно до dateTo. */
    @org.jetbrains.annotations.NotNull
    public IntervalCriteria<Date> getDateCriteria() {
        // The upper bound is excluded, so an item ending at D and the next one starting at D do
        // not overlap.
        return IntervalCriteria.betweenIncludingLower(dateFrom, dateTo);
    }
}
