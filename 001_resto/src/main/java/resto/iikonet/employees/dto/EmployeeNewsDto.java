package resto.iikonet.employees.dto;

/**
 * A news item for employees as the cloud service reads it.
 */
public class EmployeeNewsDto {
}
