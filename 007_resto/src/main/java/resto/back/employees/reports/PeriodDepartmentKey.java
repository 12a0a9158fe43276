/*
 * Identifies report rows by period and department name, with a fixed sort order.
 */
package resto.back.employees.reports;

import java.util.Comparator;

import org.joda.time.LocalDate;

/**
 * Ключ периода и отдела для хранения данных отчета по должностям
 *
 */
public class PeriodDepartmentKey {

    /**
     * Orders keys by start date, then end date, then department name, each by natural ordering, so
     * a null in any compared field throws NullPointerException.
     */
    public static final Comparator<PeriodDepartmentKey> COMPARATOR = Comparator.comparing(PeriodDepartmentKey::getDateFrom)
            .thenComparing(PeriodDepartmentKey::getDateTo)
            .thenComparing(PeriodDepartmentKey::getDepartmentName);

    private LocalDate dateFrom;

    private LocalDate dateTo;

    private String departmentName;

    public PeriodDepartmentKey(LocalDate dateFrom, LocalDate dateTo, String departmentName) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.departmentName = departmentName;
    }

    public LocalDate getDateFrom() {
        return dateFrom;
    }

    public LocalDate getDateTo() {
        return dateTo;
    }

    public String getDepartmentName() {
        return departmentName;
    }
}
