package resto.back.sales;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.event.UserActionEvent;
import resto.front.CafeSessionProperties;
import resto.utils.DateUtils;

/**
 * Закрытие кассовой смены: когда смена была открыта и когда закрыта (дата события).
 */
@Entity
@DiscriminatorValue("CSE")
@AccessType("field")
public class CloseSessionEvent extends UserActionEvent {

    public static final ComparableProperty<Date> OPEN_DATE = new ComparableProperty<Date>("openDate");

    /** Группа смены. */
    public static final Property<Group> GROUP = new Property<Group>("session.group");

    public static final Property<DepartmentEntity> DEPARTMENT = new Property<DepartmentEntity>("department");

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date openDate;

    /** Номер кассы, на которой закрыта смена. */
    @DefaultNull
    @Nullable
    private Integer cashRegNumber;

    @ConstructorWithoutArgs
    protected CloseSessionEvent() {
        openDate = null;
    }

    public CloseSessionEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date closeDate,
                             @org.jetbrains.annotations.NotNull CafeSessionProperties session,
                             @org.jetbrains.annotations.NotNull Date openDate) {
        super(id, closeDate, session);
        this.openDate = DateUtils.copyDate(openDate);
    }

    /** Смена, которую закрыло событие. */
    @org.jetbrains.annotations.NotNull
    public Guid getSessionId() {
        return getSession().getId();
    }

    public int getSessionNumber() {
        return getSession().getNumber();
    }

    @Nullable
    public Integer getCashRegNumber() {
        return cashRegNumber;
    }

    @org.jetbrains.annotations.NotNull
    public Date getOpenDate() {
        return openDate;
    }

    /** Дата закрытия смены: дата события. */
    @org.jetbrains.annotations.NotNull
    public Date getCloseDate() {
        return getDate();
    }
}
