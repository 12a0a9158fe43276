/*
 * Holds the result of the store operations report: the item rows plus opening, closing, income and
 * outcome totals. Each total starts at zero, so a total that is never set reads as zero, not null.
 */
package resto.back.reports.store_operations;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;

/**
 * Отчет по операциям на складе.
 */
@DataClass
public class StoreOperationsReport {
	
	private BigDecimal startSum = BigDecimal.ZERO;
	private BigDecimal endSum = BigDecimal.ZERO;
    private BigDecimal sumIncome = BigDecimal.ZERO;
    private BigDecimal sumOutcome = BigDecimal.ZERO;

	@NotNull
	private List<StoreOperationsReportItem> items = new ArrayList<>();
	
	public BigDecimal getStartSum() {
		return startSum;
	}

	public void setStartSum(BigDecimal startSum) {
		this.startSum = startSum;
	}

	public BigDecimal getEndSum() {
		return endSum;
	}

	public void setEndSum(BigDecimal endSum) {
		this.endSum = endSum;
	}

	public BigDecimal getSumIncome() {
        return sumIncome;
    }

    public void setSumIncome(BigDecimal sumIncome) {
        this.sumIncome = sumIncome;
    }

    public BigDecimal getSumOutcome() {
        return sumOutcome;
    }

    public void setSumOutcome(BigDecimal sumOutcome) {
        this.sumOutcome = sumOutcome;
    }

    public List<StoreOperationsReportItem> getItems() {
		return items;
	}
}
