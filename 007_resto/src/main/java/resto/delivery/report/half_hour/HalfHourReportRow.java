/*
 * One half-hour slot of the report: its date, plus the metrics for each service type in that slot.
 * JAXB writes it as a date element followed by a metrics wrapper holding one metric element per
 * entry.
 */
package resto.delivery.report.half_hour;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DateUtils;

@DataClass
@XmlAccessorType(XmlAccessType.NONE)
public class HalfHourReportRow {
    /**
     * Written through DateUtils.DateTimeXmlAdapter instead of JAXB's default date form.
     */
    @XmlElement
    @XmlJavaTypeAdapter(DateUtils.DateTimeXmlAdapter.class)
    @NotNull
    private Date halfHourDate;

    @XmlElementWrapper(name = "metrics")
    @XmlElement(name = "metric")
    private List<HalfHourMetricRow> metrics;

    /**
     * For JAXB or other code that needs a no-argument constructor. It leaves halfHourDate null,
     * and metrics stays null too.
     */
    @ConstructorWithoutArgs
    protected HalfHourReportRow() {
        this.halfHourDate = null;
    }

    /**
     * The metrics list is stored as given. HalfHourReportBuilder always passes two entries,
     * courier first and then pickup.
     */
    public HalfHourReportRow(@NotNull Date halfHourDate, List<HalfHourMetricRow> metrics) {
        this.halfHourDate = DateUtils.copyDateNotNull(halfHourDate);
        this.metrics = metrics;
    }

    @NotNull
    public Date getHalfHourDate() {
        return this.halfHourDate;
    }

    public void setHalfHourDate(@NotNull Date halfHourDate) {
        this.halfHourDate = DateUtils.copyDateNotNull(halfHourDate);
    }

    public List<HalfHourMetricRow> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<HalfHourMetricRow> metrics) {
        this.metrics = metrics;
    }
}
