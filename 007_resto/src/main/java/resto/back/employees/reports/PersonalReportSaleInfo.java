/*
 * Carries one order or dish sale for the personal report: order id, sum, department, business date
 * and optional time of sale. The fields are set once in the constructor and only read afterwards.
 */
package resto.back.employees.reports;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Does not override equals or hashCode, so instances compare by identity, which lets the
 * HashMultimap results of PersonalReportHelper keep every row.
 */
public class PersonalReportSaleInfo {
    @NotNull
    private Guid orderId;
    @NotNull
    private BigDecimal sum;
    @Nullable
    private DepartmentEntity department;
    @NotNull
    private Date date;
    /**
     * Null when the query gave no time and, for dish sales, no single matching order supplied one.
     */
    @Nullable
    private Date saleTime;

    public PersonalReportSaleInfo(@NotNull Guid orderId, @NotNull BigDecimal sum, @Nullable DepartmentEntity department,
                                  @NotNull Date date, @Nullable Date saleTime) {
        this.orderId = orderId;
        this.sum = sum;
        this.department = department;
        this.date = DateUtils.copyDate(date);
        this.saleTime = DateUtils.copyDate(saleTime);
    }

    @NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @Nullable
    public Date getSaleTime() {
        return saleTime;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("orderId", orderId)
                .add("sum", sum)
                .add("department", department)
                .add("date", date)
                .add("saleTime", saleTime)
                .toString();
    }
}
