/*
 * Carries one row of a delivery report broken down by region: a region label and four decimal
 * figures. They are passed all at once to the public constructor or filled through setters. JAXB
 * binds the row to XML through its fields only.
 */
package resto.delivery.report.block;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryRegionReportRow {

    @XmlElement
    private String region;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal orderCount;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal averageDeliveryTime;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal maxOrderCountDay;

    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    @NotNull
    private BigDecimal deliveredOrdersPercent;

    /**
     * JAXB needs a no-argument constructor to create instances while unmarshalling. Every field
     * stays null until it is set.
     */
    @ConstructorWithoutArgs
    protected DeliveryRegionReportRow() {
    }

    public DeliveryRegionReportRow(String region, @NotNull BigDecimal orderCount, @NotNull BigDecimal averageDeliveryTime, @NotNull BigDecimal maxOrderCountDay, @NotNull BigDecimal deliveredOrdersPercent) {
        this.region = region;
        this.orderCount = orderCount;
        this.averageDeliveryTime = averageDeliveryTime;
        this.maxOrderCountDay = maxOrderCountDay;
        this.deliveredOrdersPercent = deliveredOrdersPercent;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @NotNull
    public BigDecimal getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(@NotNull BigDecimal orderCount) {
        this.orderCount = orderCount;
    }

    @NotNull
    public BigDecimal getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    public void setAverageDeliveryTime(@NotNull BigDecimal averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    @NotNull
    public BigDecimal getMaxOrderCountDay() {
        return maxOrderCountDay;
    }

    public void setMaxOrderCountDay(@NotNull BigDecimal maxOrderCountDay) {
        this.maxOrderCountDay = maxOrderCountDay;
    }

    @NotNull
    public BigDecimal getDeliveredOrdersPercent() {
        return deliveredOrdersPercent;
    }

    public void setDeliveredOrdersPercent(@NotNull BigDecimal deliveredOrdersPercent) {
        this.deliveredOrdersPercent = deliveredOrdersPercent;
    }
}
