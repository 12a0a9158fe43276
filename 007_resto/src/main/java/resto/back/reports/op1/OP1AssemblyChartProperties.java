package resto.back.reports.op1;

import java.math.BigDecimal;
import java.util.Date;

import resto.db.DataClass;

/**
 * One column of an OP1 report: an assembly chart in force from a date, with its number, cost sum,
 * sale price, markup and output.
 */
@DataClass
public class OP1AssemblyChartProperties {

    /**
     * All values are filled through setters after construction; a value never set stays null, and
     * num stays 0.
     */
    private int num;
    private Date dateFrom;
    private BigDecimal sum;
    private BigDecimal salePrice;
    private BigDecimal addPriceSum;
    private BigDecimal productOut;

    public void setNum(int num) {
        this.num = num;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    /**
     * Null until setSalePrice is called.
     */
    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setAddPriceSum(BigDecimal addPriceSum) {
        this.addPriceSum = addPriceSum;
    }

    public void setProductOut(BigDecimal productOut) {
        this.productOut = productOut;
    }
}
