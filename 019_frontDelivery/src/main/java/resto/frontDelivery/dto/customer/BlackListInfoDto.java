/*
 * Immutable pair telling whether a customer is in the black list and, optionally, why; the
 * protected no-argument constructor yields not listed with a null reason.
 */
package resto.frontDelivery.dto.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
public class BlackListInfoDto {
    private final boolean inBlackList;
    /**
     * May be null even when inBlackList is true.
     */
    @Nullable private final String blackListReason;

    @SuppressWarnings("UnusedDeclaration")
    protected BlackListInfoDto() {
        this.blackListReason = null;
        this.inBlackList = false;
    }

    public BlackListInfoDto(boolean inBlackList, @Nullable String blackListReason) {
        this.inBlackList = inBlackList;
        this.blackListReason = blackListReason;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }

    @Nullable
    public String getBlackListReason() {
        return blackListReason;
    }
}
