package resto.back.employees;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.CafeSessionTransaction;
import resto.back.accounting.TransactionType;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.front.card.AuthData;

/**
 * A transaction with an employee (a counteragent), for example a payment for a shift; it may be
 * linked to the shift or the attendance entry it pays for.
 */
@Entity
@DiscriminatorValue("CNTR")
@AccessType("field")
public class CounteragentTransaction extends CafeSessionTransaction {

    /**
     * Property names for queries; they must match the field names below.
     */
    public static final Property<Guid> SCHEDULE_ITEM_ID = new Property<Guid>("scheduleItemId");
    public static final Property<Guid> ATTENDANCE_ENTRY_ID = new Property<Guid>("attendanceEntryId");

    /**
     * Kept as a plain Guid column, not as a reference to the shift entity.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid scheduleItemId;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid attendanceEntryId;

    @ConstructorWithoutArgs
    protected CounteragentTransaction() {
    }

    public CounteragentTransaction(@org.jetbrains.annotations.NotNull Date date,
                                   @org.jetbrains.annotations.NotNull TransactionType type,
                                   @org.jetbrains.annotations.NotNull AccountingTransactionPart from,
                                   @org.jetbrains.annotations.NotNull AccountingTransactionPart to,
                                   @org.jetbrains.annotations.NotNull BigDecimal sum,
                                   @Nullable AuthData auth, @Nullable String details,
                                   @Nullable EmployeeScheduleItem scheduleItem,
                                   @Nullable EmployeeAttendanceEntry attendanceEntry) {
        super(date, type, from, to, sum, auth, details);
        // Only the ids are kept, not the entities, so the getters look them up again on each call.
        this.scheduleItemId = scheduleItem == null ? null : scheduleItem.getId();
        this.attendanceEntryId = attendanceEntry == null ? null : attendanceEntry.getId();
    }

    /** The shift the transaction is for; null if none (or if it was removed). */
    @Nullable
    public EmployeeScheduleItem getScheduleItem() {
        // Looked up through the service locator on every call, so each call costs a lookup.
        return scheduleItemId == null ? null : RestoServiceLocator.get(EntityManager.class).get(EmployeeScheduleItem.class, scheduleItemId);
    }

    /** The attendance entry the transaction is for; null if none (or if it was removed). */
    @Nullable
    public EmployeeAttendanceEntry getAttendanceEntry() {
        return attendanceEntryId == null ? null : RestoServiceLocator.get(EntityManager.class).get(EmployeeAttendanceEntry.class, attendanceEntryId);
    }
}
