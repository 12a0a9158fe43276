/*
 * Binds the shared interval queries of EmployeeDataDao to stored scheduled shifts, listed by
 * start.
 */
package resto.back.employees.dao;

import resto.back.employees.EmployeeScheduleItem;

/**
 * Reads employees' scheduled shifts.
 */
public class EmployeeScheduleItemDao extends EmployeeDataDao<EmployeeScheduleItem> {

    public EmployeeScheduleItemDao() {
        super(EmployeeScheduleItem.class);
    }
}
