/*
 * Carries one payment transaction of an employee to the cloud service. It has final fields and no
 * setters, so it stays as built.
 */
package resto.iikonet.employees.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

/**
 * A transaction of the payments to an employee: its name and comment, type, sum and dates.
 */
public class EmployeeTransactionDto {

    /**
     * The id and type have no nullability annotation, unlike the other fields, which may each be
     * null.
     */
    private final UUID id;
    @Nullable
    private final String name;
    @Nullable
    private final String comment;
    private final EmployeeTransactionTypeDto type;
    @Nullable
    private final BigDecimal sum;
    @Nullable
    private final Date date;
    @Nullable
    private final Date dateSecondary;

    public EmployeeTransactionDto(UUID id, @Nullable String name, @Nullable String comment, EmployeeTransactionTypeDto type,
                                  @Nullable BigDecimal sum, @Nullable Date date, @Nullable Date dateSecondary) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.type = type;
        this.sum = sum;
        // Both dates go through DateUtils.copyDate, while every other argument is stored as given.
        this.date = DateUtils.copyDate(date);
        this.dateSecondary = DateUtils.copyDate(dateSecondary);
    }
}
