/*
 * Persistent record of a cash session being closed, stored as a user action event under its own
 * discriminator. It keeps when the session was opened and closed, on which cash register, point of
 * sale and terminal, and which users opened and closed it. The session itself is held by the
 * superclass and read through getSession; the session id and number getters go through it. The
 * static Property constants give the property paths used to build queries on these events.
 */
package resto.back.sales;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.config.Group;
import resto.config.PointOfSale;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.devices.Terminal;
import resto.event.UserActionEvent;
import resto.front.CafeSessionProperties;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Закрытие кассовой смены: когда смена была открыта и когда закрыта (дата события).
 */
@Entity
@DiscriminatorValue("CSE")
@AccessType("field")
public class CloseSessionEvent extends UserActionEvent {

    /**
     * Each string is the property path used in queries, so it must stay equal to the mapped field
     * name when a field is renamed.
     */
    public static final ComparableProperty<Date> OPEN_DATE = new ComparableProperty<Date>("openDate");

    /** Группа смены. */
    public static final Property<Group> GROUP = new Property<Group>("session.group");

    public static final Property<DepartmentEntity> DEPARTMENT = new Property<DepartmentEntity>("department");

    public static final ComparableProperty<Date> CLOSE_DATE = new ComparableProperty<Date>("closeDate");

    public static final Property<Integer> CASHREGISTER_NUMBER = new Property<Integer>("cashRegNumber");

    public static final Property<Conception> CONCEPTION = new Property<Conception>("conception");

    public static final Property<PointOfSale> POINT_OF_SALE = new Property<PointOfSale>("pointOfSale");

    /**
     * Carries both not-null marks: the validator one for Hibernate validation, the JetBrains one
     * for static nullness checks.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date openDate;

    /** Номер кассы, на которой закрыта смена. */
    @DefaultNull
    @Nullable
    private Integer cashRegNumber;

    /** Время закрытия смены; null, пока смена не закрыта. */
    @DefaultNull
    @Nullable
    private Date closeDate;

    /** Серийный номер фискального регистратора кассы. */
    @DefaultNull
    @Nullable
    private String cashRegSerial;

    /** Номер смены фискального регистратора, если он отличается от номера смены. */
    @DefaultNull
    @Nullable
    private Integer fiscalNumber;

    /** Кто открыл смену. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User manager;

    /** Кто закрыл смену. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User responsibleUser;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Conception conception;

    /** Касса, на которой закрыта смена. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PointOfSale pointOfSale;

    /** Терминал, на котором закрыта смена. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Terminal terminal;

    /**
     * Null when no status was set; otherwise one of ClosedSessionStatus, whose only value is
     * UNACCEPTED.
     */
    @Column(length = 32)
    @DefaultNull
    @Nullable
    private ClosedSessionStatus sessionStatus;

    /**
     * Leaves openDate null despite its not-null marks, so getOpenDate returns null until the field
     * is filled by other means.
     */
    @ConstructorWithoutArgs
    protected CloseSessionEvent() {
        openDate = null;
    }

    /**
     * The close date is used twice, as the event date handed to the superclass and as closeDate;
     * openDate is given separately.
     */
    public CloseSessionEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date closeDate,
                             @org.jetbrains.annotations.NotNull CafeSessionProperties session,
                             @org.jetbrains.annotations.NotNull Date openDate) {
        super(id, closeDate, session);
        // Both dates pass through DateUtils.copyDate before being stored, as in the setters.
        this.openDate = DateUtils.copyDate(openDate);
        this.closeDate = DateUtils.copyDate(closeDate);
    }

    /** Закрытие смены пользователем на терминале; время открытия - время закрытия, пока не задано. */
    public CloseSessionEvent(@org.jetbrains.annotations.NotNull Date closeDate, @Nullable User responsibleUser, @Nullable Terminal terminal,
                             @org.jetbrains.annotations.NotNull CafeSessionProperties session) {
        // A new id comes from Guid.next on each call, so two events built from the same arguments
        // are still separate records.
        this(Guid.next(), closeDate, session, closeDate);
        this.responsibleUser = responsibleUser;
        this.terminal = terminal;
    }

    /** Смена, которую закрыло событие. */
    @org.jetbrains.annotations.NotNull
    public Guid getSessionId() {
        // Dereferences the superclass session, so it throws NullPointerException when no session
        // is set.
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

    /** Время закрытия смены; null, пока смена не закрыта. */
    @Nullable
    public Date getCloseDate() {
        return closeDate;
    }

    /**
     * Passing null clears the close date, which per the field's rule marks the session as not
     * closed.
     */
    public void setCloseDate(@Nullable Date closeDate) {
        this.closeDate = DateUtils.copyDate(closeDate);
    }

    public void setOpenDate(@org.jetbrains.annotations.NotNull Date openDate) {
        this.openDate = DateUtils.copyDate(openDate);
    }

    /**
     * Rebuilds the session properties with the new number, keeping the group and id; with no
     * session yet, the group is null and a fresh id comes from Guid.next. Example: a session with
     * id X and number 5, set to 7, becomes id X with number 7.
     */
    public void setSessionNumber(int sessionNumber) {
        CafeSessionProperties session = getSession();
        setSession(new CafeSessionProperties(session == null ? null : session.getGroup(),
                session == null ? Guid.next() : session.getId(), sessionNumber));
    }

    public void setCashRegNumber(@Nullable Integer cashRegNumber) {
        this.cashRegNumber = cashRegNumber;
    }

    @Nullable
    public String getCashRegSerial() {
        return cashRegSerial;
    }

    public void setCashRegSerial(@Nullable String cashRegSerial) {
        this.cashRegSerial = cashRegSerial;
    }

    @Nullable
    public Integer getFiscalNumber() {
        return fiscalNumber;
    }

    public void setFiscalNumber(@Nullable Integer fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }

    @Nullable
    public User getManager() {
        return manager;
    }

    public void setManager(@Nullable User manager) {
        this.manager = manager;
    }

    @Nullable
    public User getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(@Nullable User responsibleUser) {
        this.responsibleUser = responsibleUser;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        this.conception = conception;
    }

    public void setTerminal(@Nullable Terminal terminal) {
        this.terminal = terminal;
    }

    public void setSessionStatus(@Nullable ClosedSessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }
}
