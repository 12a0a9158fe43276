/*
 * Holds a staff announcement as exchanged, as a plain data holder. Each getter and setter returns
 * or stores its field unchanged, with no checks, defaults or copies.
 */
package resto.transfer.employees;

import java.util.Date;
import java.util.List;

import resto.db.DataClass;
import resto.db.DefaultNull;

/**
 * An announcement to the staff in the exchange format: its text, the period it is shown in and to
 * whom (the external ids of departments, roles and users; none: to all).
 */
@DataClass
public class ExternalAnnouncement {
    @DefaultNull
    private String id;
    private boolean deleted;
    private Date dateFrom;
    /**
     * The end of the period may be null; the start is not marked as nullable.
     */
    @DefaultNull
    private Date dateTo;
    private int priority;
    /**
     * The two visibility flags are independent of each other and of the period.
     */
    private boolean visibleInFront;
    private boolean visibleInOffice;
    private boolean showTime;
    /**
     * The target lists are held by reference: a setter keeps the caller's list itself, and a
     * getter hands that same list back, so a change made through either shows in this object.
     */
    @DefaultNull
    private List<String> departments;
    @DefaultNull
    private List<String> roles;
    @DefaultNull
    private List<String> users;
    private String textFormatted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isVisibleInFront() {
        return visibleInFront;
    }

    public void setVisibleInFront(boolean visibleInFront) {
        this.visibleInFront = visibleInFront;
    }

    public boolean isVisibleInOffice() {
        return visibleInOffice;
    }

    public void setVisibleInOffice(boolean visibleInOffice) {
        this.visibleInOffice = visibleInOffice;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public List<String> getDepartments() {
        return departments;
    }

    /**
     * Keeps the given list, not a copy.
     */
    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public String getTextFormatted() {
        return textFormatted;
    }

    public void setTextFormatted(String textFormatted) {
        this.textFormatted = textFormatted;
    }
}
