/*
 * Holds one row of the consolidated delivery report as a JAXB-bound bean: a date plus nine
 * BigDecimal figures, each written as its own XML element. With XmlAccessType.NONE only the fields
 * marked @XmlElement are bound. JAXB reads and writes those fields directly, so the getters and
 * setters serve Java callers only. DeliveryConsolidatedReport carries a list of these rows under
 * its rows wrapper.
 */
package resto.delivery.report.consolidated;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import resto.db.DataClass;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class ConsolidatedReportRow {

    /**
     * The date has no default, so a row whose date was never set holds null here and, under JAXB's
     * default non-nillable mapping, is written without a date element.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DateUtils.DateXmlAdapter.class)
    private Date date;

    /**
     * Every metric starts at BigDecimal.ZERO, so a partly filled row still marshals each metric
     * element with a zero value instead of leaving it out. This field and the six after it pass
     * through the money adapter.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal orderCount = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal avgReceipt = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal orderCountCourier = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal orderCountPickup = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal revenue = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal ratioCostWriteoff = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal planExecutionPercent = BigDecimal.ZERO;

    /**
     * The two dish fields are converted by BigDecimalAmountXmlAdapter instead of the money adapter
     * used by the seven metrics above.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalAmountXmlAdapter.class)
    private BigDecimal dishAmount = BigDecimal.ZERO;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalAmountXmlAdapter.class)
    private BigDecimal dishAmountPerOrder = BigDecimal.ZERO;

    public Date getDate() {
        return date;
    }

    /**
     * Goes through DateUtils.copyDate instead of assigning the argument directly, while getDate
     * hands back the stored field. Unmarshalling never calls this setter because binding is by
     * field.
     */
    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public BigDecimal getOrderCount() {
        return orderCount;
    }

    /**
     * Like the other metric setters, this stores the given value as is, null included. A null
     * replaces the zero default and drops the element when the row is marshalled.
     */
    public void setOrderCount(BigDecimal orderCount) {
        this.orderCount = orderCount;
    }

    public BigDecimal getAvgReceipt() {
        return avgReceipt;
    }

    public void setAvgReceipt(BigDecimal avgReceipt) {
        this.avgReceipt = avgReceipt;
    }

    public BigDecimal getOrderCountCourier() {
        return orderCountCourier;
    }

    public void setOrderCountCourier(BigDecimal orderCountCourier) {
        this.orderCountCourier = orderCountCourier;
    }

    public BigDecimal getOrderCountPickup() {
        return orderCountPickup;
    }

    public void setOrderCountPickup(BigDecimal orderCountPickup) {
        this.orderCountPickup = orderCountPickup;
    }

    public BigDecimal getRevenue() {
        return revenue;
    }

    public void setRevenue(BigDecimal revenue) {
        this.revenue = revenue;
    }

    public BigDecimal getRatioCostWriteoff() {
        return ratioCostWriteoff;
    }

    public void setRatioCostWriteoff(BigDecimal ratioCostWriteoff) {
        this.ratioCostWriteoff = ratioCostWriteoff;
    }

    public BigDecimal getPlanExecutionPercent() {
        return planExecutionPercent;
    }

    public void setPlanExecutionPercent(BigDecimal planExecutionPercent) {
        this.planExecutionPercent = planExecutionPercent;
    }

    public BigDecimal getDishAmount() {
        return dishAmount;
    }

    public void setDishAmount(BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    public BigDecimal getDishAmountPerOrder() {
        return dishAmountPerOrder;
    }

    public void setDishAmountPerOrder(BigDecimal dishAmountPerOrder) {
        this.dishAmountPerOrder = dishAmountPerOrder;
    }
}
