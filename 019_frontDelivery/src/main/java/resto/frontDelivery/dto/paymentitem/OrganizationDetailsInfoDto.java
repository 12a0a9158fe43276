package resto.frontDelivery.dto.paymentitem;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * The details of the organization that pays: the customer that holds them, name, taxpayer and
 * accounting reason codes, address.
 */
@DataClass
public class OrganizationDetailsInfoDto {

    @Nullable
    private final Guid customerId;
    @Nullable
    private final String name;
    @Nullable
    private final String code;
    @Nullable
    private final String accountingReasonCode;
    @Nullable
    private final String address;

    @ConstructorWithoutArgs
    protected OrganizationDetailsInfoDto() {
        this(null, null, null, null, null);
    }

    public OrganizationDetailsInfoDto(@Nullable Guid customerId, @Nullable String name, @Nullable String code,
                                      @Nullable String accountingReasonCode, @Nullable String address) {
        this.customerId = customerId;
        this.name = name;
        this.code = code;
        this.accountingReasonCode = accountingReasonCode;
        this.address = address;
    }

    @Nullable
    public Guid getCustomerId() {
        return customerId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    @Nullable
    public String getAddress() {
        return address;
    }
}
