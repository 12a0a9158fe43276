/*
 * Wraps a list of ConsolidatedReportRow as the root report element, with a rows wrapper and one
 * row element per entry. Binding is through the annotated field.
 */
package resto.delivery.report.consolidated;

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
public class DeliveryConsolidatedReport {

    @XmlElementWrapper(name = "rows")
    @XmlElement(name = "row")
    private List<ConsolidatedReportRow> rows;

    /**
     * JAXB uses this constructor to create the report before it fills rows during unmarshalling.
     */
    public DeliveryConsolidatedReport() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear in the report.
     */
    public DeliveryConsolidatedReport(List<ConsolidatedReportRow> rows) {
        this.rows = rows;
    }

    public void setRows(List<ConsolidatedReportRow> rows) {
        this.rows = rows;
    }

    public List<ConsolidatedReportRow> getRows() {
        return rows;
    }
}
