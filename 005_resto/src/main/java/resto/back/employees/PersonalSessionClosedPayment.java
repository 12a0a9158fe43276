package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;

/**
 * The payment of an employee for the time of a closed personal session (a cash session transaction kept when the sales of the session are imported again).
 */
@Entity
@DiscriminatorValue("PSCP")
@AccessType("field")
public class PersonalSessionClosedPayment extends CafeSessionTransaction {

    /** The attendance of the employee that the payment is for; null when unknown. */
    @ManyToOne
    @JoinColumn(name = "attendanceEntryId")
    @DefaultNull
    @Nullable
    private EmployeeAttendanceEntry attendanceEntry;

    /**
     * For loading from storage; the attendance entry stays null until it is filled.
     */
    @ConstructorWithoutArgs
    protected PersonalSessionClosedPayment() {
    }

    /**
     * Many payments may refer to one entry through the attendanceEntryId column.
     */
    @Nullable
    public EmployeeAttendanceEntry getAttendanceEntry() {
        return attendanceEntry;
    }
}
