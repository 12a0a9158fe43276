/*
 * Holds one service type's figures for a single half-hour slot of the delivery report and writes
 * them to XML through JAXB. HalfHourReportBuilder fills each instance from one OLAP summary cell,
 * or with zeros when that service type had no cell for the slot, and places it in a
 * HalfHourReportRow.
 */
package resto.delivery.report.half_hour;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.DeliveryType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class HalfHourMetricRow {
    @XmlElement
    @NotNull
    private DeliveryType deliveryType;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalAmountXmlAdapter.class)
    @NotNull
    private BigDecimal dishAmount;

    /**
     * HalfHourReportBuilder fills this from the UniqOrderId.OrdersCount measure, which the OLAP
     * summary hands back as a BigDecimal.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal orderCount;

    /**
     * HalfHourReportBuilder fills this from the OLAP measure DishDiscountSumInt.average.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal avgReceipt;

    /**
     * HalfHourReportBuilder fills this from the OLAP measure DishAmountInt.PerOrder.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalAmountXmlAdapter.class)
    @NotNull
    private BigDecimal avgDishAmountPerReceipt;

    @ConstructorWithoutArgs
    protected HalfHourMetricRow() {
        this.deliveryType = null;
        this.dishAmount = null;
        this.orderCount = null;
        this.avgReceipt = null;
        this.avgDishAmountPerReceipt = null;
    }

    /**
     * Arguments are stored in declaration order. The last one, named avgDishCountPerReceipt, goes
     * into avgDishAmountPerReceipt. The constructor itself checks none of them for null.
     */
    public HalfHourMetricRow(@NotNull DeliveryType deliveryType,
                             @NotNull BigDecimal dishAmount,
                             @NotNull BigDecimal orderCount,
                             @NotNull BigDecimal avgReceipt,
                             @NotNull BigDecimal avgDishCountPerReceipt) {
        this.deliveryType = deliveryType;
        this.dishAmount = dishAmount;
        this.orderCount = orderCount;
        this.avgReceipt = avgReceipt;
        this.avgDishAmountPerReceipt = avgDishCountPerReceipt;
    }
    @NotNull
    public DeliveryType getDeliveryType() {
        return this.deliveryType;
    }
    public void setDeliveryType(@NotNull DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    @NotNull
    public BigDecimal getDishAmount() {
        return this.dishAmount;
    }
    public void setDishAmount(@NotNull BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    @NotNull
    public BigDecimal getOrderCount() {
        return this.orderCount;
    }
    public void setOrderCount(@NotNull BigDecimal orderCount) {
        this.orderCount = orderCount;
    }

    @NotNull
    public BigDecimal getAvgReceipt() {
        return this.avgReceipt;
    }
    public void setAvgReceipt(@NotNull BigDecimal avgReceipt) {
        this.avgReceipt = avgReceipt;
    }

    @NotNull
    public BigDecimal getAvgDishAmountPerReceipt() {
        return this.avgDishAmountPerReceipt;
    }
    public void setAvgDishAmountPerReceipt(@NotNull BigDecimal avgDishAmountPerReceipt) {
        this.avgDishAmountPerReceipt = avgDishAmountPerReceipt;
    }
}
