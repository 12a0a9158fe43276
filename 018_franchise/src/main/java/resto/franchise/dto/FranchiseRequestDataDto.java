/*
 * Requests franchise data of one FranchiseRequestDataType, optionally bounded by from and to
 * dates, sent as the requestData XML root. The type has no default, so it must be set or
 * unmarshalled before getRequestType is called.
 */
package resto.franchise.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

@XmlRootElement(name = "requestData")
@XmlAccessorType(XmlAccessType.FIELD)
public class FranchiseRequestDataDto {

    @XmlElement(name = "requestType")
    @NotNull
    private FranchiseRequestDataType requestType;

    @Nullable
    private Date dateFrom = null;

    @Nullable
    private Date dateTo = null;

    @NotNull
    public FranchiseRequestDataType getRequestType() {
        FranchiseRequestDataType type = requestType;
        // Throws IllegalStateException while the type is still unset, as on a freshly constructed
        // instance.
        if (type == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/FranchiseRequestDataDto", "getRequestType"));
        } else {
            return type;
        }
    }

    public void setRequestType(@NotNull FranchiseRequestDataType requestType) {
        // Rejects null with IllegalArgumentException, which keeps the non-null rule that
        // getRequestType relies on.
        if (requestType == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "requestType", "resto/franchise/dto/FranchiseRequestDataDto", "setRequestType"));
        } else {
            this.requestType = requestType;
        }
    }

    @Nullable
    public Date getDateFrom() {
        return dateFrom;
    }

    /**
     * Both bounds pass through DateUtils.copyDate and may each be null on their own; nothing here
     * checks that dateFrom comes before dateTo.
     */
    public void setDateFrom(@Nullable Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@Nullable Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }
}
