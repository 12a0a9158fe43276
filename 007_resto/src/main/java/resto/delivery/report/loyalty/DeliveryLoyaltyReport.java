/*
 * Wraps the per-day loyalty rows as the XML root element report, with each row written as a row
 * element inside a rows wrapper. The builder creates it once, holding every row in ascending date
 * order.
 */
package resto.delivery.report.loyalty;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import resto.db.DataClass;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "report")
public class DeliveryLoyaltyReport {

    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    private List<DeliveryLoyaltyReportRow> rows;

    public DeliveryLoyaltyReport() {
        // Do nothing
    }

    public DeliveryLoyaltyReport(List<DeliveryLoyaltyReportRow> rows) {
        this.rows = rows;
    }

    public List<DeliveryLoyaltyReportRow> getRows() {
        return rows;
    }

    public void setRows(List<DeliveryLoyaltyReportRow> rows) {
        this.rows = rows;
    }

}
