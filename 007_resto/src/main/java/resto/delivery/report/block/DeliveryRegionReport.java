/*
 * XML root element report that wraps a list of delivery region rows. Because access type is NONE,
 * only the annotated rows field is written, as row elements inside a rows wrapper.
 */
package resto.delivery.report.block;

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
public class DeliveryRegionReport {
    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    private List<DeliveryRegionReportRow> rows;

    /**
     * JAXB needs this no-argument constructor to unmarshal. rows stays null until setRows or
     * unmarshalling sets it.
     */
    public DeliveryRegionReport() {
    }

    public DeliveryRegionReport(List<DeliveryRegionReportRow> rows) {
        this.rows = rows;
    }

    public List<DeliveryRegionReportRow> getRows() {
        return rows;
    }

    public void setRows(List<DeliveryRegionReportRow> rows) {
        this.rows = rows;
    }
}
