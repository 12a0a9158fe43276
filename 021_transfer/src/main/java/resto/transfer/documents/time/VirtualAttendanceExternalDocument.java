/*
 * Flattens one VirtualAttendance into a bean of plain strings and numbers for external documents.
 * The converting constructor reads the source once. It turns related entities into names or codes,
 * durations into text via VirtualAttendance.getDurationString and the start date into text via
 * DateUtils.DATE_FORMAT. The setters and the no-argument constructor let the same fields be filled
 * directly. FUNCTION_ARRAY_FROM_VITUAL_ATTENDANCES wraps the converting constructor as a Guava
 * Function, so a whole collection of attendances can be mapped in one pass.
 */
package resto.transfer.documents.time;

import com.google.common.base.Function;

import resto.back.employees.reports.daysNightsAndDinners.VirtualAttendance;
import resto.db.DataClass;
import resto.transfer.documents.ExternalDocument;
import resto.utils.DateUtils;

@DataClass
public class VirtualAttendanceExternalDocument extends ExternalDocument {

    private String attendanceType;

    private String dayNightType;

    /**
     * Raw duration as returned by the source; durationString carries the formatted form of the
     * same value.
     */
    private long duration;

    /**
     * Holds the source's non-paid minutes as a double, not the dinner time string.
     */
    private double dinnerTime;

    private String dinnerTimeString;

    private String durationString;

    private String durationOfDinnerString;

    private String attendanceDate;

    private String employeeCode;

    private String employee;

    private String department;

    /**
     * Each call builds a new document, and a null element yields an empty document because the
     * constructor returns early.
     */
    public static final Function<VirtualAttendance, VirtualAttendanceExternalDocument> FUNCTION_ARRAY_FROM_VITUAL_ATTENDANCES = attendance -> new VirtualAttendanceExternalDocument(attendance);

    public VirtualAttendanceExternalDocument() {
    }

    public VirtualAttendanceExternalDocument(VirtualAttendance sourceAttendance) {
        // A null source leaves every field at its default: strings null, duration 0 and dinnerTime
        // 0.0.
        if (sourceAttendance == null) {
            return;
        }
        // A missing attendance type becomes an empty string, so consumers see "" rather than null.
        this.attendanceType = sourceAttendance.getAttendanceType() != null ? sourceAttendance.getAttendanceType().getName() : "";
        // Taken without a null check, so the source must always carry a day/night type.
        this.dayNightType = sourceAttendance.getDayNightTypeType().name();
        this.duration = sourceAttendance.getDuration();
        this.dinnerTime = sourceAttendance.getNonPaidMinutes();
        // Formats the duration minus the non-paid minutes, that is the paid part; the non-paid
        // minutes alone go to durationOfDinnerString two lines below.
        this.dinnerTimeString = VirtualAttendance.getDurationString(sourceAttendance.getDurationMinusNonPaidMinutes());
        this.durationString = VirtualAttendance.getDurationString(sourceAttendance.getDuration());
        this.durationOfDinnerString = VirtualAttendance.getDurationString(sourceAttendance.getNonPaidMinutes());
        // Only the start date is exported, formatted by the shared DateUtils.DATE_FORMAT pattern.
        this.attendanceDate = DateUtils.DATE_FORMAT.format(sourceAttendance.getDateFrom());
        // Name and code share the same null test, so without an employee both come out as empty
        // strings.
        this.employee = sourceAttendance.getEmployee() != null ? sourceAttendance.getEmployee().getName() : "";
        this.employeeCode = sourceAttendance.getEmployee() != null ? sourceAttendance.getEmployee().getCode() : "";
        this.department = sourceAttendance.getDepartment() != null ? sourceAttendance.getDepartment().getName() : "";
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public String getDayNightType() {
        return dayNightType;
    }

    public void setDayNightType(String dayNightType) {
        this.dayNightType = dayNightType;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getDinnerTime() {
        return dinnerTime;
    }

    public void setDinnerTime(double dinnerTime) {
        this.dinnerTime = dinnerTime;
    }

    public String getDinnerTimeString() {
        return dinnerTimeString;
    }

    public void setDinnerTimeString(String dinnerTimeString) {
        this.dinnerTimeString = dinnerTimeString;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getDurationOfDinnerString() {
        return durationOfDinnerString;
    }

    public void setDurationOfDinnerString(String durationOfDinnerString) {
        this.durationOfDinnerString = durationOfDinnerString;
    }

}
