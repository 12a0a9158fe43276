/*
 * Records an amount of a product together with an optional waiter and department, as a mutable
 * holder with no behaviour beyond getters and setters. It defines no equals or hashCode, so two
 * records holding the same values are still distinct objects.
 */
package resto.back.reports.sales;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.front.User;

@DataClass
public class NotSoldItemRecord {

    @NotNull
    private Product product;

    @DefaultNumber(0)
    private BigDecimal itemAmount;

    @Nullable
    private User waiter;

    @Nullable
    private DepartmentEntity department;

    /**
     * Leaves every field null, including product despite its annotation, until the setters fill
     * them.
     */
    protected NotSoldItemRecord() {
    }

    /**
     * The amount comes first, before the product; itemAmount is not checked here and may be null.
     */
    public NotSoldItemRecord(BigDecimal itemAmount, @NotNull Product product, @Nullable User waiter, @Nullable DepartmentEntity department) {
        this.product = product;
        this.itemAmount = itemAmount;
        this.waiter = waiter;
        this.department = department;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@NotNull Product product) {
        this.product = product;
    }

    public BigDecimal getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(BigDecimal itemAmount) {
        this.itemAmount = itemAmount;
    }

    @Nullable
    public User getWaiter() {
        return waiter;
    }

    public void setWaiter(@Nullable User waiter) {
        this.waiter = waiter;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        this.department = department;
    }

}
