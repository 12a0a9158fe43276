package resto.iikonet.employees.dto;

/**
 * The period (and the revision from which) the data of an employee is asked for.
 */
public class RevisionDateIntervalDto {
}
