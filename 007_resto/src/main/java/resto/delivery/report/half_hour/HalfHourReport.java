/*
 * Top-level JAXB document of the half-hour delivery report. It is written as a report element
 * holding a rows wrapper with one row element per HalfHourReportRow, in list order, which
 * HalfHourReportBuilder makes ascending by date.
 */
package resto.delivery.report.half_hour;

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
public class HalfHourReport {
    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    private List<HalfHourReportRow> rows;

    /**
     * Leaves rows null, for JAXB unmarshalling.
     */
    public HalfHourReport() {
    }

    public HalfHourReport(List<HalfHourReportRow> rows) {
        this.rows = rows;
    }
    public List<HalfHourReportRow> getRows() {
        return rows;
    }
    public void setRows(List<HalfHourReportRow> rows) {
        this.rows = rows;
    }
}
