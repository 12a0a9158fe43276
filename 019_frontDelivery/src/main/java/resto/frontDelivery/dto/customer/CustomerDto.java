/*
 * Holds one customer's data for delivery: identity, name parts, contact lists, addresses, consent
 * and notification flags, dates, loyalty and black-list details, and counteragent links. Identity
 * rests on customerId alone: equals and hashCode compare and hash only that field, so two
 * instances with the same ID are interchangeable in sets and maps whatever their other fields. The
 * phone, email and address lists are created empty in both constructors and handed out directly by
 * their getters, which is how callers fill them. Date setters pass their argument through
 * DateUtils.copyDate before storing it.
 */
package resto.frontDelivery.dto.customer;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerOrganizationDetailsInfoDto;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.Gender;
import resto.front.customer.PersonalDataStatus;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.utils.DateUtils;

@DataClass
public class CustomerDto {

    /**
     * Final, so only a constructor sets it; the public constructor requires it while the protected
     * no-argument one leaves it null, and equals and hashCode dereference it, so it must be filled
     * before either is used.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid customerId;

    private boolean deleted;

    /**
     * Not final, unlike customerId, so setCustomerName can rename the customer without changing
     * its identity for equals and hashCode.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String customerName;
    private String customerSurname;
    private String customerNick;
    private String customerComment;
    private String customerCardNumber;

    private Date birthdate;

    /**
     * Set independently of the three per-category flags below; nothing here derives one from the
     * others.
     */
    @Deprecated
    @Nullable
    private Boolean receivesNotifications;
    /**
     * Boxed Boolean so it can be null as well as true or false; callers must check for null before
     * unboxing it or any of the sibling flags below.
     */
    @Nullable
    private Boolean receivesOrderStatusNotifications;
    @Nullable
    private Boolean receivesLoyaltySystemNotifications;
    @Nullable
    private Boolean receivesPromotionalNotifications;
    @Nullable
    private Boolean personalDataConsent;
    @Nullable
    private PersonalDataStatus personalDataStatus;
    /**
     * The consent and processing periods are four separate nullable dates; nothing here checks
     * that a from date precedes its to date.
     */
    @Nullable
    private Date consentDateFrom;
    @Nullable
    private Date consentDateTo;
    @Nullable
    private Date processingDateFrom;
    @Nullable
    private Date processingDateTo;

    private Gender gender;

    private Date lastOrderDate;

    private DiscountCardTypeDto discountCardType;

    @Nullable
    private CustomerIikoNetInfoDto iikoBizInfo;

    @Nullable private BlackListInfoDto blackListInfo;

    @Nullable
    private Date dateCreated;

    @DefaultNull
    @Nullable
    private MarketingSourceDto marketingSource;

    /**
     * Each list is created empty in both constructors and never reassigned, so it is never null;
     * FrontDeliveryUpdate.getStreets loops over addresses without a null check on that basis.
     */
    @NotNull @org.jetbrains.annotations.NotNull private final List<CustomerPhoneDto> phones;
    @NotNull @org.jetbrains.annotations.NotNull private final List<CustomerEmailDto> emails;
    @NotNull @org.jetbrains.annotations.NotNull private final List<AddressDto> addresses;

    @Nullable
    private UserDto linkedCounteragent;
    @Nullable
    private CustomerOrganizationDetailsInfoDto counteragentInfo ;

    /**
     * Leaves customerId and customerName null despite their not-null annotations; such an instance
     * needs both filled before equals, hashCode or getCustomerName are relied on.
     */
    @SuppressWarnings("UnusedDeclaration")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CustomerDto() {
        this.phones = Lists.newArrayList();
        this.emails = Lists.newArrayList();
        this.addresses = Lists.newArrayList();
        this.customerId = null;
        this.customerName = null;
    }

    /**
     * Takes the two required values; every optional field starts null or false and the three lists
     * start empty.
     */
    public CustomerDto(@org.jetbrains.annotations.NotNull Guid customerId,
            @org.jetbrains.annotations.NotNull String customerName) {
        this.phones = Lists.newArrayList();
        this.emails = Lists.newArrayList();
        this.addresses = Lists.newArrayList();
        this.customerId = customerId;
        this.customerName = customerName;
    }

    @Override
    @SuppressWarnings("all")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // CustomerDto even with the same customerId.
        if (o == null || getClass() != o.getClass()) return false;

        CustomerDto that = (CustomerDto) o;

        // Only the ID is compared; two DTOs for the same customer with different names or phones
        // are equal.
        if (!customerId.equals(that.customerId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals because both use only customerId.
        return customerId.hashCode();
    }

    @org.jetbrains.annotations.NotNull
    public Guid getCustomerId() {
        return customerId;
    }

    @org.jetbrains.annotations.NotNull
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(@org.jetbrains.annotations.NotNull String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerSurname() {
        return customerSurname;
    }

    public void setCustomerSurname(String customerSurname) {
        this.customerSurname = customerSurname;
    }

    public String getCustomerNick() {
        return customerNick;
    }

    public void setCustomerNick(String customerNick) {
        this.customerNick = customerNick;
    }

    public String getCustomerComment() {
        return customerComment;
    }

    public void setCustomerComment(String customerComment) {
        this.customerComment = customerComment;
    }

    public String getCustomerCardNumber() {
        return customerCardNumber;
    }

    public void setCustomerCardNumber(String customerCardNumber) {
        this.customerCardNumber = customerCardNumber;
    }

    /**
     * Returns the internal list itself; callers add phones through it, and it is never null.
     */
    @org.jetbrains.annotations.NotNull
    public List<CustomerPhoneDto> getPhones() {
        return phones;
    }

    @org.jetbrains.annotations.NotNull
    public List<CustomerEmailDto> getEmails() {
        return emails;
    }

    /**
     * The same live list that FrontDeliveryUpdate.getStreets walks for street values.
     */
    @org.jetbrains.annotations.NotNull
    public List<AddressDto> getAddresses() {
        return addresses;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public DiscountCardTypeDto getDiscountCardType() {
        return discountCardType;
    }

    public void setDiscountCardType(DiscountCardTypeDto discountCardType) {
        this.discountCardType = discountCardType;
    }

    @Nullable
    public BlackListInfoDto getBlackListInfo() {
        return blackListInfo;
    }

    public void setBlackListInfo(@Nullable BlackListInfoDto blackListInfo) {
        // Accepts null, in which case getBlackListInfo returns null rather than a BlackListInfoDto
        // with inBlackList false.
        this.blackListInfo = blackListInfo;
    }

    @Nullable
    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(@Nullable Date dateCreated) {
        // Stored through DateUtils.copyDate, whereas getDateCreated returns the stored reference
        // directly; the birthdate, last-order, consent and processing date setters follow the same
        // pattern.
        this.dateCreated = DateUtils.copyDate(dateCreated);
    }

    @Nullable
    public MarketingSourceDto getMarketingSource() {
        return marketingSource;
    }

    public void setMarketingSource(@Nullable MarketingSourceDto marketingSource) {
        this.marketingSource = marketingSource;
    }

    @Nullable
    public CustomerIikoNetInfoDto getIikoBizInfo() {
        return iikoBizInfo;
    }

    public void setIikoBizInfo(@Nullable CustomerIikoNetInfoDto iikoBizInfo) {
        this.iikoBizInfo = iikoBizInfo;
    }

    @Nullable
    public UserDto getLinkedCounteragent() {
        return linkedCounteragent;
    }

    public void setLinkedCounteragent(@Nullable UserDto linkedCounteragent) {
        this.linkedCounteragent = linkedCounteragent;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = DateUtils.copyDate(birthdate);
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Deprecated. Use receivesOrderStatusNotifications, receivesLoyaltySystemNotifications and receivesPromotionalNotifications
     *
     * @deprecated Use receivesOrderStatusNotifications, receivesLoyaltySystemNotifications and receivesPromotionalNotifications
     */
    @Deprecated @Nullable
    public Boolean isReceivesNotifications() {
        return receivesNotifications;
    }

    /**
     * Deprecated. Use receivesOrderStatusNotifications, receivesLoyaltySystemNotifications and receivesPromotionalNotifications
     *
     * @deprecated Use receivesOrderStatusNotifications, receivesLoyaltySystemNotifications and receivesPromotionalNotifications
     */
    @Deprecated
    public void setReceivesNotifications(@Nullable Boolean receivesNotifications) {
        this.receivesNotifications = receivesNotifications;
    }

    @Nullable
    public Boolean getPersonalDataConsent() {
        return personalDataConsent;
    }

    public void setPersonalDataConsent(@Nullable Boolean personalDataConsent) {
        this.personalDataConsent = personalDataConsent;
    }

    @Nullable
    public PersonalDataStatus getPersonalDataStatus() {
        return personalDataStatus;
    }

    public void setPersonalDataStatus(@Nullable PersonalDataStatus personalDataStatus) {
        this.personalDataStatus = personalDataStatus;
    }

    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(Date lastOrderDate) {
        this.lastOrderDate = DateUtils.copyDate(lastOrderDate);
    }

    /**
     * Returns a Boolean despite the is prefix, so it may return null.
     */
    @Nullable
    public Boolean isReceivesOrderStatusNotifications() {
        return receivesOrderStatusNotifications;
    }

    public void setReceivesOrderStatusNotifications(@Nullable Boolean receivesOrderStatusNotifications) {
        this.receivesOrderStatusNotifications = receivesOrderStatusNotifications;
    }

    @Nullable
    public Boolean isReceivesLoyaltySystemNotifications() {
        return receivesLoyaltySystemNotifications;
    }

    public void setReceivesLoyaltySystemNotifications(@Nullable Boolean receivesLoyaltySystemNotifications) {
        this.receivesLoyaltySystemNotifications = receivesLoyaltySystemNotifications;
    }

    @Nullable
    public Boolean isReceivesPromotionalNotifications() {
        return receivesPromotionalNotifications;
    }

    public void setReceivesPromotionalNotifications(@Nullable Boolean receivesPromotionalNotifications) {
        this.receivesPromotionalNotifications = receivesPromotionalNotifications;
    }

    @Nullable
    public Date getConsentDateFrom() {
        return consentDateFrom;
    }

    public void setConsentDateFrom(@Nullable Date consentDateFrom) {
        this.consentDateFrom = DateUtils.copyDate(consentDateFrom);
    }

    @Nullable
    public Date getConsentDateTo() {
        return consentDateTo;
    }

    public void setConsentDateTo(@Nullable Date consentDateTo) {
        this.consentDateTo = DateUtils.copyDate(consentDateTo);
    }

    @Nullable
    public Date getProcessingDateFrom() {
        return processingDateFrom;
    }

    public void setProcessingDateFrom(@Nullable Date processingDateFrom) {
        this.processingDateFrom = DateUtils.copyDate(processingDateFrom);
    }

    @Nullable
    public Date getProcessingDateTo() {
        return processingDateTo;
    }

    public void setProcessingDateTo(@Nullable Date processingDateTo) {
        this.processingDateTo = DateUtils.copyDate(processingDateTo);
    }

    @Nullable
    public CustomerOrganizationDetailsInfoDto getCounteragentInfo() {
        return counteragentInfo;
    }

    /**
     * Independent of linkedCounteragent; setting one leaves the other unchanged.
     */
    public void setCounteragentInfo(@Nullable CustomerOrganizationDetailsInfoDto counteragentInfo) {
        this.counteragentInfo = counteragentInfo;
    }
}
