package resto.frontDelivery.dto.paymentitem;

import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerOrganizationDetailsInfoDto;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * The details of the organization that pays: the customer that holds them, name, taxpayer and
 * accounting reason codes, address. They become the counteragent details of that customer.
 */
@DataClass
public class OrganizationDetailsInfoDto extends CustomerOrganizationDetailsInfoDto {

    /**
     * The only field beyond the parent's. It is mutable, so the customer can be set after the
     * details are built.
     */
    @Nullable
    private Guid customerId;

    @ConstructorWithoutArgs
    protected OrganizationDetailsInfoDto() {
    }

    public OrganizationDetailsInfoDto(@Nullable Guid customerId, @Nullable String name, @Nullable String code,
                                      @Nullable String accountingReasonCode, @Nullable String address) {
        // The parent receives name, taxpayer code, accounting reason code and address in that
        // order. All may be null.
        super(name, code, accountingReasonCode, address);
        this.customerId = customerId;
    }

    @Nullable
    public Guid getCustomerId() {
        return customerId;
    }

    public void setCustomerId(@Nullable Guid customerId) {
        this.customerId = customerId;
    }
}
