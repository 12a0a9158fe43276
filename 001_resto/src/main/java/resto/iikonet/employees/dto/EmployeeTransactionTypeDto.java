/*
 * Lists the kinds of employee payment transaction, each carrying a fixed numeric id.
 */
package resto.iikonet.employees.dto;

/**
 * Тип трансакции по оплате сотруднику
 */
public enum EmployeeTransactionTypeDto {
    TARIFF_HOUR(0),

    EMPLOYEE_PAYMENT(1),

    BONUS(2),

    CREDIT(3),

    INCENTIVE_PAYMENT(4),

    PENALTY(5);

    private int id;

    /**
     * The id is given explicitly rather than taken from the ordinal, so reordering the constants
     * keeps the ids 0 to 5 unchanged.
     */
    EmployeeTransactionTypeDto(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
