/*
 * Holds the figures for one courier metric row: a metricType and five BigDecimal values. All six
 * are bound to XML through their fields because the accessor type is NONE. Every numeric element
 * passes through the money adapter. Fields and accessors carry JetBrains @NotNull, which marks
 * intent for tools, but JAXB does not check it and neither do the plain setters here.
 */
package resto.delivery.report.courier;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.delivery.report.MetricType;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryCourierMetricRow {

    /**
     * Bound with JAXB's default mapping for MetricType, with no adapter applied.
     */
    @XmlElement
    @NotNull
    private MetricType metricType;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal totalTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal onTheWayTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal doubleOrders;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal tripleOrders;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal orderCount;

    /**
     * JAXB needs this constructor to instantiate the row before it fills the fields from XML.
     * Every field stays null until unmarshalling or the setters assign it, and the getters return
     * null in that window.
     */
    public DeliveryCourierMetricRow() {
        this.metricType = null;
        this.totalTime = null;
        this.onTheWayTime = null;
        this.doubleOrders = null;
        this.tripleOrders = null;
        this.orderCount = null;
    }

    /**
     * Use this constructor for a row built in code. It assigns the six references as given, with
     * no null checks or copying.
     */
    public DeliveryCourierMetricRow(@NotNull MetricType metricType, @NotNull BigDecimal totalTime, @NotNull BigDecimal onTheWayTime, @NotNull BigDecimal doubleOrders, @NotNull BigDecimal tripleOrders, @NotNull BigDecimal orderCount) {
        this.metricType = metricType;
        this.totalTime = totalTime;
        this.onTheWayTime = onTheWayTime;
        this.doubleOrders = doubleOrders;
        this.tripleOrders = tripleOrders;
        this.orderCount = orderCount;
    }

    @NotNull
    public MetricType getMetricType() {
        return metricType;
    }

    /**
     * Setters assign without checks, so a null argument reaches the field, and that element is
     * then left out on marshalling.
     */
    public void setMetricType(@NotNull MetricType metricType) {
        this.metricType = metricType;
    }

    @NotNull
    public BigDecimal getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(@NotNull BigDecimal totalTime) {
        this.totalTime = totalTime;
    }

    @NotNull
    public BigDecimal getOnTheWayTime() {
        return onTheWayTime;
    }

    public void setOnTheWayTime(@NotNull BigDecimal onTheWayTime) {
        this.onTheWayTime = onTheWayTime;
    }

    @NotNull
    public BigDecimal getDoubleOrders() {
        return doubleOrders;
    }

    public void setDoubleOrders(@NotNull BigDecimal doubleOrders) {
        this.doubleOrders = doubleOrders;
    }

    @NotNull
    public BigDecimal getTripleOrders() {
        return tripleOrders;
    }

    public void setTripleOrders(@NotNull BigDecimal tripleOrders) {
        this.tripleOrders = tripleOrders;
    }

    @NotNull
    public BigDecimal getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(@NotNull BigDecimal orderCount) {
        this.orderCount = orderCount;
    }
}
