/*
 * Carries one employee attendance entry in exported form: the employee's external id and code,
 * planned and actual times, a comment and a point of sale. toExternal builds it from an
 * EmployeeAttendanceEntry by writing fields directly, so the dates it receives skip the
 * DateUtils.copyDate step that the setters apply. The actual times come from the employee's
 * personal session rather than the planned interval.
 */
package resto.transfer.employees;

import java.util.Date;

import resto.RestoException;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.replication.dao.ReplicationDao;
import resto.transfer.ExportContext;
import resto.utils.DateUtils;

@DataClass
public class ExternalEmployeeAttendance {

    private String employeeId;

    @DefaultNull
    private String employeeCode;

    private Date timeFrom;

    private Date timeTo;

    @DefaultNull
    private String comment;

    @DefaultNull
    private Date actualTimeFrom;

    @DefaultNull
    private Date actualTimeTo;

    private String pointOfSaleId;


    public static ExternalEmployeeAttendance toExternal(EmployeeAttendanceEntry attendanceEntry, ExportContext mapping) {
        final User employee = attendanceEntry.getEmployee();
        // An entry without an employee cannot be exported: the whole conversion fails with a
        // RestoException rather than producing a partial record.
        if (employee == null) {
            throw RestoException.format("Employee not defined for attendance entry. Cannot convert entry.");
        }

        final ExternalEmployeeAttendance extAttendance = new ExternalEmployeeAttendance();
        // The employee is identified by its external key from the export mapping, and its internal
        // code is exported separately in employeeCode.
        extAttendance.employeeId = mapping.getExternalKey(employee);
        extAttendance.timeFrom = attendanceEntry.getDateFrom();
        extAttendance.timeTo = attendanceEntry.getDateTo();
        // Actual times are the personal session start and end and may be null when the entry has
        // none.
        extAttendance.actualTimeFrom = attendanceEntry.getPersonalSessionStart();
        extAttendance.actualTimeTo = attendanceEntry.getPersonalSessionEnd();
        extAttendance.employeeCode = employee.getCode();
        extAttendance.comment = attendanceEntry.getComment();

        // Point of sale resolution takes the entry's own department first. Failing that, a
        // non-chain edition uses the RMS department from ReplicationDao; in a chain edition with
        // no department the id stays null.
        final DepartmentEntity department = attendanceEntry.getDepartment();
        if (department != null) {
            extAttendance.pointOfSaleId = department.getDepartmentId();
        } else if (!(EditionManager.INSTANCE.current().isChain())) {
            final ReplicationDao dao = RestoServiceLocator.get(ReplicationDao.class);
            extAttendance.pointOfSaleId = dao.getRmsDepartment().getDepartmentId();
        }

        return extAttendance;
    }


    public ExternalEmployeeAttendance() {
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    /**
     * Stores the result of DateUtils.copyDate rather than the caller's Date object, while the
     * getters return the stored reference itself.
     */
    public void setTimeFrom(Date timeFrom) {
        this.timeFrom = DateUtils.copyDate(timeFrom);
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = DateUtils.copyDate(timeTo);
    }

    public String getPointOfSaleId() {
        return pointOfSaleId;
    }

    public void setPointOfSaleId(String pointOfSaleId) {
        this.pointOfSaleId = pointOfSaleId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getActualTimeFrom() {
        return actualTimeFrom;
    }

    public void setActualTimeFrom(Date actualTimeFrom) {
        this.actualTimeFrom = DateUtils.copyDate(actualTimeFrom);
    }

    public Date getActualTimeTo() {
        return actualTimeTo;
    }

    public void setActualTimeTo(Date actualTimeTo) {
        this.actualTimeTo = DateUtils.copyDate(actualTimeTo);
    }
}
