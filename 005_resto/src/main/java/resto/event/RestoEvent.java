/*
 * Base for events stored in the database. It holds the date the event happened and the optional
 * department it happened in, both read by field access. The constructor and setDate pass the given
 * date through DateUtils.copyDate before storing it, while getDate returns the stored object.
 */
package resto.event;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.utils.DateUtils;

/**
 * Base of the events stored in the database: an entity with the date the event happened.
 */
@MappedSuperclass
@AccessType("field")
public abstract class RestoEvent extends CachedEntity {

    /**
     * Query property for the date field; RestoEventLoader uses it to select the events of a
     * period.
     */
    public static final ComparableProperty<Date> DATE = new ComparableProperty<Date>("date");

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date date;

    /** Подразделение, в котором произошло событие. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    protected DepartmentEntity department;

    /**
     * For the persistence layer; date stays unset until the row is loaded.
     */
    protected RestoEvent() {
    }

    protected RestoEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date date) {
        super(id);
        // The date is required, since the field is declared not null for both validation and the
        // annotations.
        this.date = DateUtils.copyDate(date);
    }

    @org.jetbrains.annotations.NotNull
    public Date getDate() {
        return date;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Override
    public int getItemsCount() {
        // Events report zero items.
        return 0;
    }

    public void setDate(@org.jetbrains.annotations.NotNull Date date) {
        // Goes through the same DateUtils.copyDate step as the constructor.
        this.date = DateUtils.copyDate(date);
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        this.department = department;
    }
}
