/*
 * Holds the details of an organization in fields that are all final and have getters only. The
 * public constructor copies a server CustomerOrganizationDetailsInfo, building a
 * CustomerOrganizationDetailsFullAddressDto and a CustomerPublicOrganizationDetailsInfoDto for the
 * nested parts when the source has them. Two protected constructors serve subclasses and the
 * package: one gives an all-null instance, the other fills only the name, codes and address. Every
 * constructor ends in the private one that sets all seven fields.
 */
package resto.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.front.customer.CustomerOrganizationDetailsInfo;

/**
 * The details of the organization a customer stands for (a counteragent that pays for orders):
 * name, taxpayer, accounting reason and recipient codes, address, and for a public organization
 * the codes of its purchase.
 */
@DataClass
public class CustomerOrganizationDetailsInfoDto {

    @Nullable
    private final String name;
    @Nullable
    private final String code;
    @Nullable
    private final String accountingReasonCode;
    @Nullable
    private final String recipientCode;
    /**
     * Free-text address, kept next to the fullAddress parts; the constructors set the two on their
     * own, and neither is derived from the other.
     */
    @Nullable
    private final String address;
    @Nullable
    private final CustomerOrganizationDetailsFullAddressDto fullAddress;
    @Nullable
    private final CustomerPublicOrganizationDetailsInfoDto publicAuthorityInfo;

    /**
     * All seven fields null, including both nested objects, so readers must handle null from every
     * getter.
     */
    @ConstructorWithoutArgs
    protected CustomerOrganizationDetailsInfoDto() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * The only place the fields are assigned; every other constructor delegates here.
     */
    private CustomerOrganizationDetailsInfoDto(@Nullable String name, @Nullable String code, @Nullable String accountingReasonCode,
                                           @Nullable String recipientCode, @Nullable String address,
                                           @Nullable CustomerOrganizationDetailsFullAddressDto fullAddress,
                                           @Nullable CustomerPublicOrganizationDetailsInfoDto publicAuthorityInfo) {
        this.name = name;
        this.code = code;
        this.accountingReasonCode = accountingReasonCode;
        this.recipientCode = recipientCode;
        this.address = address;
        this.fullAddress = fullAddress;
        this.publicAuthorityInfo = publicAuthorityInfo;
    }

    /**
     * Details with only the name, codes and address.
     */
    protected CustomerOrganizationDetailsInfoDto(@Nullable String name, @Nullable String code,
                                                 @Nullable String accountingReasonCode, @Nullable String address) {
        // Recipient code, full address and public-authority info are left null.
        this(name, code, accountingReasonCode, null, address, null, null);
    }

    /**
     * The source must not be null. Plain text values are copied as returned.
     */
    public CustomerOrganizationDetailsInfoDto(@org.jetbrains.annotations.NotNull CustomerOrganizationDetailsInfo info) {
        // A missing nested part stays null; a present one is wrapped in a new DTO through that
        // type's own copying constructor.
        this(info.getName(), info.getCode(), info.getAccountingReasonCode(), info.getRecipientCode(), info.getAddress(),
                info.getFullAddress() == null ? null : new CustomerOrganizationDetailsFullAddressDto(info.getFullAddress()),
                info.getPublicAuthorityInfo() == null ? null : new CustomerPublicOrganizationDetailsInfoDto(info.getPublicAuthorityInfo()));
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
    public String getRecipientCode() {
        return recipientCode;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    /**
     * Null when the source had no full address, or when one of the protected constructors built
     * this object.
     */
    @Nullable
    public CustomerOrganizationDetailsFullAddressDto getFullAddress() {
        return fullAddress;
    }

    /**
     * Null unless the source carried public-authority info; the protected constructors never set
     * it.
     */
    @Nullable
    public CustomerPublicOrganizationDetailsInfoDto getPublicAuthorityInfo() {
        return publicAuthorityInfo;
    }
}
