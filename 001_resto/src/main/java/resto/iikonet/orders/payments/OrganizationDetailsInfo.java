package resto.iikonet.orders.payments;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The organization that pays: the customer that stands for it, its name, taxpayer and accounting
 * reason codes, address.
 */
public class OrganizationDetailsInfo {

    @Nullable
    private UUID customerId;
    @Nullable
    private String name;
    @Nullable
    private String code;
    @Nullable
    private String accountingReasonCode;
    @Nullable
    private String address;

    public OrganizationDetailsInfo(@NotNull resto.delivery.paymentitem.OrganizationDetailsInfo info) {
        this.customerId = info.getCustomerId() == null ? null : info.getCustomerId().toUUID();
        this.name = info.getName();
        this.code = info.getCode();
        this.accountingReasonCode = info.getAccountingReasonCode();
        this.address = info.getAddress();
    }

    @Nullable
    public UUID getCustomerId() {
        return customerId;
    }

    public void setCustomerId(@Nullable UUID customerId) {
        this.customerId = customerId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    public void setAccountingReasonCode(@Nullable String accountingReasonCode) {
        this.accountingReasonCode = accountingReasonCode;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable String address) {
        this.address = address;
    }
}
