/*
 * Holds one ingredient cell of the OP1 report: the product, its norm, its unit cost and their
 * product as sum. OP1ReportData fills in product, norm, cost and sum. It merges norm and sum when
 * the same product lands twice in one column.
 */
package resto.back.reports.op1;

import java.math.BigDecimal;

import resto.back.store.Product;
import resto.db.DataClass;

@DataClass
public class OP1AssemblyChartItemProperties {

    private int num;
    private Product product;
    private BigDecimal norm;
    private BigDecimal costPrice;
    private BigDecimal sum;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public BigDecimal getNorm() {
        return norm;
    }

    public void setNorm(BigDecimal norm) {
        this.norm = norm;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
}
