/*
 * Holds one row of an alcohol sales report, made of a date, a product and an amount, behind
 * getters and setters, with an empty constructor marked @ConstructorWithoutArgs.
 */
package resto.back.reports.alcohol;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DateUtils;

@DataClass
public class AlcoholSalesReportItem {
    @NotNull
    private Date date;
    @NotNull
    private Product product;
    @NotNull
    private BigDecimal amount;

    @ConstructorWithoutArgs
    public AlcoholSalesReportItem() {
        this.date = null;
        this.product = null;
        this.amount = null;
    }

    /**
     * The date goes through DateUtils.copyDate, while product and amount are kept as the
     * references given.
     */
    public AlcoholSalesReportItem(@NotNull Date date, @NotNull Product product, @NotNull BigDecimal amount) {
        this.date = DateUtils.copyDate(date);
        this.product = product;
        this.amount = amount;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    public void setDate(@NotNull Date date) {
        this.date = DateUtils.copyDate(date);
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@NotNull Product product) {
        this.product = product;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@NotNull BigDecimal amount) {
        this.amount = amount;
    }
}
