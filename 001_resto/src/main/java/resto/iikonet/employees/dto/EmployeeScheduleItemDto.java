package resto.iikonet.employees.dto;

/**
 * An item of the work schedule of an employee as the cloud service reads it.
 */
public class EmployeeScheduleItemDto {
}
