/*
 * Holds one courier's row of the courier activity report: the courier name and its metric rows,
 * which the builder fills as average, target and maximum, in that order. With XmlAccessType.NONE
 * only the two annotated fields are written to XML, with metrics wrapped in a "metrics" element
 * and one "metric" element each.
 */
package resto.delivery.report.courier;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import resto.db.DataClass;

/**
 * Класс, представляющий строку отчета Активность курьеров,
 * содержащую строки метрик ({@link DeliveryCourierMetricRow}) для конкретного курьера.
 */
@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryCourierReportRow {

    /** Имя курьера */
    @XmlElement
    private String courier;

    /** Список метрик */
    @XmlElementWrapper(name = "metrics")
    @XmlElement(name = "metric")
    private List<DeliveryCourierMetricRow> metrics;

    /**
     * JAXB needs a no-argument constructor to create the row when reading XML.
     */
    public DeliveryCourierReportRow() {
    }

    public DeliveryCourierReportRow(String courier, List<DeliveryCourierMetricRow> metrics) {
        this.courier = courier;
        // The list is stored by reference, so later changes by the caller show up in this row.
        this.metrics = metrics;
    }

    // ### Properties ###

    /** Курьер */
    public String getCourier() {
        return this.courier;
    }
    public void setCourier(String courier) {
        this.courier = courier;
    }

    /** Строки метрик */
    public List<DeliveryCourierMetricRow> getMetrics() {
        // Returns the stored list itself, so callers that edit it change the row.
        return this.metrics;
    }
    public void setMetrics(List<DeliveryCourierMetricRow> metrics) {
        this.metrics = metrics;
    }
}
