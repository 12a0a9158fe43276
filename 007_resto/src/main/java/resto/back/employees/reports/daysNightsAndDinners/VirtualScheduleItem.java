/*
 * Holds one schedule window with its unpaid minutes, name, employee and department. It also holds
 * maps of merged attendance pieces keyed by employee and attendance type; the cutting code fills
 * them and VirtualAttendance reads them to apportion unpaid time. Dates are copied on entry.
 * Within one processing call, a single instance is shared by every attendance grouped under the
 * same schedule and department.
 */
package resto.back.employees.reports.daysNightsAndDinners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeScheduleItem;
import resto.chain.corporation.DepartmentEntity;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.Pair;

/**
 * Виртуальный элемент расписания
 */
public class VirtualScheduleItem {
    private Date dateFrom;
    private Date dateTo;
    /**
     * In minutes; stays 0 when the item is built with the two-argument constructor.
     */
    private double nonPaidMinutes;
    private String name;
    private User employee;
    private DepartmentEntity department;

    private Collection<VirtualAttendance> unsorted = new ArrayList<VirtualAttendance>();

    /**
     * Keyed by employee and attendance type, so each key holds a single merged VirtualAttendance.
     */
    private Map<Pair<User, AttendanceType>, VirtualAttendance> firstNight = new HashMap<Pair<User, AttendanceType>, VirtualAttendance>();

    private Map<Pair<User, AttendanceType>, VirtualAttendance> day = new HashMap<Pair<User, AttendanceType>, VirtualAttendance>();

    /**
     * The name is "#" followed by the schedule item's id; employee, department and unpaid minutes
     * are taken from the same item.
     */
    public VirtualScheduleItem(Date dateFrom, Date dateTo, EmployeeScheduleItem scheduleItem) {
        this(dateFrom, dateTo);
        this.employee = scheduleItem.getEmployee();
        this.department = scheduleItem.getDepartment();
        this.nonPaidMinutes = scheduleItem.getNonPaidMinutes();
        name = "#" + scheduleItem.getId();
    }

    /**
     * Leaves name, employee and department null and unpaid minutes at 0.
     */
    public VirtualScheduleItem(Date dateFrom, Date dateTo) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    /**
     * Copies the metadata onto the new dates; the copy's piece maps start empty.
     */
    public VirtualScheduleItem clone(Date newDateFrom, Date newDateTo) {
        VirtualScheduleItem item = new VirtualScheduleItem(newDateFrom, newDateTo);
        item.setName(name);
        item.setNonPaidMinutes(nonPaidMinutes);
        item.setEmployee(employee);
        item.setDepartment(department);
        return item;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    public double getNonPaidMinutes() {
        return nonPaidMinutes;
    }

    public void setNonPaidMinutes(double nonPaidMinutes) {
        this.nonPaidMinutes = nonPaidMinutes;
    }

    public Collection<VirtualAttendance> getUnsorted() {
        return unsorted;
    }

    public void setUnsorted(Collection<VirtualAttendance> unsorted) {
        this.unsorted = unsorted;
    }

    public Map<Pair<User, AttendanceType>, VirtualAttendance> getFirstNight() {
        return firstNight;
    }

    public void setFirstNight(Map<Pair<User, AttendanceType>, VirtualAttendance> firstNight) {
        this.firstNight = firstNight;
    }

    public Map<Pair<User, AttendanceType>, VirtualAttendance> getDay() {
        return day;
    }

    public void setDay(Map<Pair<User, AttendanceType>, VirtualAttendance> day) {
        this.day = day;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getEmployee() {
        return employee;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentEntity department) {
        this.department = department;
    }

}
