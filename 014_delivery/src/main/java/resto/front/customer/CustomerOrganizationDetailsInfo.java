/*
 * Holds the organization details that Customer keeps in its counteragentInfo field as one XML
 * value. Every field is optional and final, set once by the constructor. Two of the fields nest
 * further objects: the address in parts and the public-organization info.
 */
package resto.front.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * The details of the organization a customer stands for (a counteragent that pays for orders):
 * name, taxpayer, accounting reason and recipient codes, address, and for a public organization
 * the codes of its purchase.
 */
@DataClassEntityField
public class CustomerOrganizationDetailsInfo {

    @Nullable
    private final String name;
    @Nullable
    private final String code;
    @Nullable
    private final String accountingReasonCode;
    @Nullable
    private final String recipientCode;
    /**
     * Free-text address kept beside fullAddress; the class keeps both as given and derives neither
     * from the other.
     */
    @Nullable
    private final String address;
    @Nullable
    private final CustomerOrganizationDetailsFullAddress fullAddress;
    @Nullable
    private final CustomerPublicOrganizationDetailsInfo publicAuthorityInfo;

    @ConstructorWithoutArgs
    protected CustomerOrganizationDetailsInfo() {
        // Builds details with all seven fields null, going through the main constructor so that
        // each final field is set once.
        this(null, null, null, null, null, null, null);
    }

    /**
     * Stores values as given; the nested address and public-organization objects are kept by
     * reference, not copied.
     */
    public CustomerOrganizationDetailsInfo(@Nullable String name, @Nullable String code, @Nullable String accountingReasonCode,
                                           @Nullable String recipientCode, @Nullable String address,
                                           @Nullable CustomerOrganizationDetailsFullAddress fullAddress,
                                           @Nullable CustomerPublicOrganizationDetailsInfo publicAuthorityInfo) {
        this.name = name;
        this.code = code;
        this.accountingReasonCode = accountingReasonCode;
        this.recipientCode = recipientCode;
        this.address = address;
        this.fullAddress = fullAddress;
        this.publicAuthorityInfo = publicAuthorityInfo;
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

    @Nullable
    public CustomerOrganizationDetailsFullAddress getFullAddress() {
        return fullAddress;
    }

    /**
     * Null for details given without public-organization info.
     */
    @Nullable
    public CustomerPublicOrganizationDetailsInfo getPublicAuthorityInfo() {
        return publicAuthorityInfo;
    }
}
