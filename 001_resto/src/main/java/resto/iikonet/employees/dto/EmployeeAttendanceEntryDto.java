package resto.iikonet.employees.dto;

/**
 * An attendance of an employee (a period of work) as the cloud service reads it.
 */
public class EmployeeAttendanceEntryDto {
}
