package resto.front.customer;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Whether a customer is in the black list, and why; a reason is at most 500 characters.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class BlackListInfo {

    /**
     * This is also the length of the reason column. The constructor does not shorten a longer
     * reason.
     */
    public static final int MAX_REASON_LENGTH = 500;

    // A wrapper, so that a customer without black-list info keeps none (all columns null).
    @DefaultNull
    @Nullable
    private Boolean inBlackList;

    @DefaultNull
    @Column(length = MAX_REASON_LENGTH)
    @Nullable
    private String blackListReason;

    protected BlackListInfo() {
    }

    /**
     * This constructor always stores a non-null flag, so a null flag comes only from the no-args
     * constructor or from stored null columns.
     */
    public BlackListInfo(boolean inBlackList, @Nullable String blackListReason) {
        this.inBlackList = inBlackList;
        this.blackListReason = blackListReason;
    }

    public boolean isInBlackList() {
        // A null flag reads as not in the black list.
        return Boolean.TRUE.equals(inBlackList);
    }

    @Nullable
    public String getBlackListReason() {
        return blackListReason;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlackListInfo that = (BlackListInfo) o;
        return Objects.equals(inBlackList, that.inBlackList)
                && Objects.equals(blackListReason, that.blackListReason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inBlackList, blackListReason);
    }
}
