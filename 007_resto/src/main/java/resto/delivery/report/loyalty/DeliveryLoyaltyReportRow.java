/*
 * Holds one day of the loyalty report: the date, the metric type behind the per-guest value, the
 * day's total orders, the per-guest value, the count of first-time guests and a list of per-region
 * order cells. Only annotated fields go to XML, with region cells nested under a regions wrapper.
 * The constructor and the date setter both pass the date through DateUtils.copyDateNotNull.
 */
package resto.delivery.report.loyalty;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.delivery.report.MetricType;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryLoyaltyReportRow {

    @XmlElement
    @XmlJavaTypeAdapter(DateUtils.DateXmlAdapter.class)
    @NotNull
    private Date date;

    /**
     * Tells readers which statistic orderCountPerGuest holds.
     */
    @XmlElement
    @NotNull
    private MetricType metricType;

    /**
     * This is the sum of all region subtotals for the day.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal totalOrderCount;

    /**
     * Holds the average, maximum or minimum orders per guest, as selected by metricType. For
     * AVERAGE it is zero when the day has no orders.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal orderCountPerGuest;

    /**
     * Количество новых гостей за день (Число клиентов, впервые заказавших доставку за текущий день.)
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal newGuestCount;

    /**
     * Доставка(Колонки по регионам)(Столбцы по регионам)
     * В строке суммы по заказам из регионов
     */
    @XmlElementWrapper(name = "regions")
    @XmlElement(name = "region")
    private List<DeliveryLoyaltyRegionRow> regionRows;

    @ConstructorWithoutArgs
    protected DeliveryLoyaltyReportRow() {
        date = null;
        metricType = null;
    }

    public DeliveryLoyaltyReportRow(@NotNull MetricType metricType, @NotNull Date date,
                                    BigDecimal totalOrderCount, BigDecimal orderCountPerGuest,
                                    BigDecimal newGuestCount, List<DeliveryLoyaltyRegionRow> regionRows) {
        this.metricType = metricType;
        // The same copy call is used in setDate, so both paths store the date the same way.
        this.date = DateUtils.copyDateNotNull(date);
        this.totalOrderCount = totalOrderCount;
        this.orderCountPerGuest = orderCountPerGuest;
        this.newGuestCount = newGuestCount;
        this.regionRows = regionRows;
    }

    public @NotNull Date getDate() {
        return date;
    }

    public void setDate(@NotNull Date date) {
        this.date = DateUtils.copyDateNotNull(date);
    }

    public @NotNull MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(@NotNull MetricType metricType) {
        this.metricType = metricType;
    }

    public BigDecimal getTotalOrderCount() {
        return totalOrderCount;
    }

    public void setTotalOrderCount(BigDecimal totalOrderCount) {
        this.totalOrderCount = totalOrderCount;
    }

    public BigDecimal getOrderCountPerGuest() {
        return orderCountPerGuest;
    }

    public void setOrderCountPerGuest(BigDecimal orderCountPerGuest) {
        this.orderCountPerGuest = orderCountPerGuest;
    }

    public BigDecimal getNewGuestCount() {
        return newGuestCount;
    }

    public void setNewGuestCount(BigDecimal newGuestCount) {
        this.newGuestCount = newGuestCount;
    }

    public List<DeliveryLoyaltyRegionRow> getRegionRows() {
        return regionRows;
    }

    public void setRegionRows(List<DeliveryLoyaltyRegionRow> regionRows) {
        this.regionRows = regionRows;
    }

}
