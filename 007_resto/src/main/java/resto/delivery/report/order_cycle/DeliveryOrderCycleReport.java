/*
 * The report's XML root element, named "report", holds the metric rows in one list. The rows
 * appear nested as a "rows" wrapper element containing one "row" element per
 * DeliveryOrderCycleMetricRow.
 */
package resto.delivery.report.order_cycle;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import resto.db.DataClass;

@DataClass
@XmlRootElement(name = "report")
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryOrderCycleReport {
    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    private List<DeliveryOrderCycleMetricRow> rows;

    /**
     * JAXB creates the report through this constructor when unmarshalling. The rows field stays
     * null until it is set.
     */
    public DeliveryOrderCycleReport() {
        // nop
    }

    /**
     * The list is stored by reference, so later changes to it show up in the report.
     */
    public DeliveryOrderCycleReport(List<DeliveryOrderCycleMetricRow> rows) {
        this.rows = rows;
    }

    public List<DeliveryOrderCycleMetricRow> getRows() {
        return rows;
    }

    public void setRows(List<DeliveryOrderCycleMetricRow> rows) {
        this.rows = rows;
    }
}
