/*
 * Holds one region's order count for a single report day, the per-region cell of a loyalty report
 * row. Because field access is set to NONE, only the two annotated fields are written to XML.
 */
package resto.delivery.report.loyalty;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import resto.db.DataClass;
import resto.utils.DecimalUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryLoyaltyRegionRow {

    @XmlElement
    private String region;

    /**
     * The builder fills this with the sum of that region's order subtotals for the day.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DecimalUtils.BigDecimalMoneyXmlAdapter.class)
    private BigDecimal orderCount;

    /**
     * JAXB uses this empty constructor to create the object before it sets fields from XML.
     */
    public DeliveryLoyaltyRegionRow() {
        // Do nothing
    }

    public DeliveryLoyaltyRegionRow(String region, BigDecimal orderCount) {
        this.region = region;
        this.orderCount = orderCount;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public BigDecimal getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(BigDecimal orderCount) {
        this.orderCount = orderCount;
    }

}
