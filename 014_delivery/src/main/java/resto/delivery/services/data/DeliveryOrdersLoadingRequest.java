/*
 * Holds a date range and an integer revision, all set once by the public constructor and only read
 * afterwards. toString renders both dates in ISO date-time form through DateUtils.
 */
package resto.delivery.services.data;

import com.google.common.base.MoreObjects;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DateUtils;

@DataClass
public class DeliveryOrdersLoadingRequest {
    @NotNull
    private Date dateFrom;
    @NotNull
    private Date dateTo;
    private int revision;

    @ConstructorWithoutArgs
    protected DeliveryOrdersLoadingRequest() {
        this.dateFrom = null;
        this.dateTo = null;
    }

    public DeliveryOrdersLoadingRequest(@NotNull final Date dateFrom, @NotNull final Date dateTo, final int revision) {
        // Each date is passed through DateUtils.copyDateNotNull before it is stored.
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
        this.revision = revision;
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dateFrom", DateUtils.format(DateUtils.DATETIME_ISO_FORMAT, dateFrom))
                .add("dateTo", DateUtils.format(DateUtils.DATETIME_ISO_FORMAT, dateTo))
                .add("revision", revision)
                .toString();
    }
}
