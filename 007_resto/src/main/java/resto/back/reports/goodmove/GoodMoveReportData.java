package resto.back.reports.goodmove;

import java.math.BigDecimal;
import java.util.List;

import resto.db.DataClass;

/**
 * Объект - результат работы.
 * 
 */
@DataClass
public class GoodMoveReportData {

    /**
     * Строки отчета
     */
    private List<ProductMoveItem> reportItems;

    /**
     * Начальный остаток на складе на {@code dateFrom} в количественном выражении
     */
    private BigDecimal initialAmount;

    /**
     * Начальный остаток на складе на {@code dateFrom} в денежном выражении
     */
    private BigDecimal initialSum;

    protected GoodMoveReportData() {
    }

    /**
     * This constructor is package-private, so instances are built only by GoodMoveReportService.
     * The initial amount and sum are those at the start of the business-day range, before the
     * first item.
     */
    GoodMoveReportData(List<ProductMoveItem> reportItems, BigDecimal initialAmount, BigDecimal initialSum) {
        this.reportItems = reportItems;
        this.initialAmount = initialAmount;
        this.initialSum = initialSum;
    }

    public List<ProductMoveItem> getReportItems() {
        return reportItems;
    }

    public BigDecimal getInitialAmount() {
        return initialAmount;
    }

    public BigDecimal getInitialSum() {
        return initialSum;
    }
}
