/*
 * One row of the delivery order-cycle report, bound to XML through JAXB: a metric type plus six
 * decimal time values, which are the pizza, cutting, on-shelf, in-restaurant, on-the-way and total
 * times. The row is a plain holder. It does no arithmetic and no checks, and every getter returns
 * exactly the object last stored in its field. Instances come either from the full constructor or
 * from JAXB unmarshalling, which uses the protected no-argument constructor and then fills the
 * fields directly.
 */
package resto.delivery.report.order_cycle;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.delivery.report.MetricType;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryOrderCycleMetricRow {

    @XmlElement
    @NotNull
    private MetricType metricType;

    /**
     * Each time value goes through the money adapter from DecimalUtils in both directions. Its XML
     * text therefore has the same form as money amounts that use this adapter.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal pizzaTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal cuttingTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal onShelfTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal inRestaurantTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal onTheWayTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal totalTime;

    @ConstructorWithoutArgs
    protected DeliveryOrderCycleMetricRow() {
        metricType = null;
        pizzaTime = null;
        cuttingTime = null;
        onShelfTime = null;
        inRestaurantTime = null;
        onTheWayTime = null;
        totalTime = null;
    }

    /**
     * The arguments are stored as given. Nothing here rejects null or checks that totalTime agrees
     * with the other five times.
     */
    public DeliveryOrderCycleMetricRow(@NotNull MetricType metricType, @NotNull BigDecimal pizzaTime, @NotNull BigDecimal cuttingTime,
            @NotNull BigDecimal onShelfTime, @NotNull BigDecimal inRestaurantTime, @NotNull BigDecimal onTheWayTime, @NotNull BigDecimal totalTime) {
        this.metricType = metricType;
        this.pizzaTime = pizzaTime;
        this.cuttingTime = cuttingTime;
        this.onShelfTime = onShelfTime;
        this.inRestaurantTime = inRestaurantTime;
        this.onTheWayTime = onTheWayTime;
        this.totalTime = totalTime;
    }

    @NotNull
    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(@NotNull MetricType metricType) {
        this.metricType = metricType;
    }

    @NotNull
    public BigDecimal getPizzaTime() {
        return pizzaTime;
    }

    public void setPizzaTime(@NotNull BigDecimal pizzaTime) {
        this.pizzaTime = pizzaTime;
    }

    @NotNull
    public BigDecimal getCuttingTime() {
        return cuttingTime;
    }

    public void setCuttingTime(@NotNull BigDecimal cuttingTime) {
        this.cuttingTime = cuttingTime;
    }

    @NotNull
    public BigDecimal getOnShelfTime() {
        return onShelfTime;
    }

    public void setOnShelfTime(@NotNull BigDecimal onShelfTime) {
        this.onShelfTime = onShelfTime;
    }

    @NotNull
    public BigDecimal getInRestaurantTime() {
        return inRestaurantTime;
    }

    public void setInRestaurantTime(@NotNull BigDecimal inRestaurantTime) {
        this.inRestaurantTime = inRestaurantTime;
    }

    @NotNull
    public BigDecimal getOnTheWayTime() {
        return onTheWayTime;
    }

    public void setOnTheWayTime(@NotNull BigDecimal onTheWayTime) {
        this.onTheWayTime = onTheWayTime;
    }

    @NotNull
    public BigDecimal getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(@NotNull BigDecimal totalTime) {
        this.totalTime = totalTime;
    }
}
