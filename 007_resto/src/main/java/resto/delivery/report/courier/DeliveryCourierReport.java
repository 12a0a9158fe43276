/*
 * Wraps a list of DeliveryCourierReportRow under the root report element, with a rows wrapper and
 * one row element per entry.
 */
package resto.delivery.report.courier;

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
public class DeliveryCourierReport {

    private List<DeliveryCourierReportRow> rows;

    public DeliveryCourierReport() {
    }

    public DeliveryCourierReport(List<DeliveryCourierReportRow> rows) {
        this.rows = rows;
    }

    /**
     * The binding annotations sit on the setter, so JAXB binds rows as a property through the
     * setRows and getRows pair. The bare field stays unbound under accessor type NONE.
     */
    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    public void setRows(List<DeliveryCourierReportRow> rows) {
        this.rows = rows;
    }

    public List<DeliveryCourierReportRow> getRows() {
        return rows;
    }
}
