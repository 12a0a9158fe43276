/*
 * A value holder with three BigDecimal figures, an average, a target and a maximum, kept in
 * package-private fields and shown by toString.
 */
package resto.delivery.report;

import java.math.BigDecimal;

public class ReportResult{
    BigDecimal avg;
    BigDecimal target;
    BigDecimal max;
    public ReportResult(BigDecimal avg, BigDecimal target, BigDecimal max){
        this.avg = avg;
        this.target = target;
        this.max = max;
    }

    @Override
    public String toString() {
        // Fields that are null print as the text null.
        return "ReportResult{" +
                "avg=" + avg +
                ", target=" + target +
                ", max=" + max +
                '}';
    }
}
