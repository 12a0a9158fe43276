/*
 * Keeps a delivery customer: a required name, optional personal details, consent and notification
 * settings, and three element collections of phones, e-mails and addresses, each fetched eagerly
 * with one subselect. Black-list and loyalty-service data are embedded in the customer's row. The
 * marketing source, discount card type and linked user go through the project's reference-entity
 * type, and the organization details are stored as XML. Most members are plain accessors. The
 * logic is in toStringForUser, which builds a display line, in the phone and e-mail lookups, and
 * in the two checks that combine the three notification flags.
 */
package resto.front.customer;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.Gender;
import resto.front.User;
import resto.front.address.Address;
import resto.front.card.DiscountCardType;
import resto.front.marketing.MarketingSource;
import resto.utils.PhoneUtils;

/**
 * A delivery customer (table Customer) with phones (CustomersPhones), e-mails (CustomersEmails) and
 * addresses (CustomersAddresses). Customers are kept in the database only and read through
 * {@link resto.front.customer.dao.CustomerDao}.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "deleted")})
public class Customer extends CachedEntity {

    // Names the deleted field for property-based access; the string must match the field name, and
    // the class-level index covers the same column.
    public static final Property<Boolean> DELETED = new Property<>("deleted");

    // Required once saved; only the protected no-argument constructor leaves it null.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name;

    // Optional; toStringForUser appends it after the name.
    @DefaultNull
    @Nullable
    private String surname;

    @DefaultNull
    @Nullable
    private String nick;

    @DefaultNull
    @Nullable
    private String cardNumber;

    // The column holds at most 500 characters.
    @DefaultNull
    @Column(length = 500)
    @Nullable
    private String comment;

    @DefaultBool(false)
    private boolean deleted;

    // Eager with SUBSELECT: loading several customers fetches all their phones in one extra query
    // instead of one per customer. Starts as an empty list, so a new customer never has a null
    // collection.
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "CustomersPhones", joinColumns = @JoinColumn(name = "customerId"))
    @Fetch(FetchMode.SUBSELECT)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<CustomerPhone> phones = Lists.newArrayList();

    // Fetched the same way as phones; starts empty.
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "CustomersEmails", joinColumns = @JoinColumn(name = "customerId"))
    @Fetch(FetchMode.SUBSELECT)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<CustomerEmail> emails = Lists.newArrayList();

    // Address values are fetched the same way as phones; starts empty.
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "CustomersAddresses", joinColumns = @JoinColumn(name = "customerId"))
    @Fetch(FetchMode.SUBSELECT)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<Address> addresses = Lists.newArrayList();

    // Embedded in the customer's row; it reads back as null when all its columns are null, so
    // callers must handle null.
    @Embedded
    @DefaultNull
    @Nullable
    private BlackListInfo blackListInfo;

    // The loyalty-service id, embedded like blackListInfo and null under the same rule.
    @Embedded
    @DefaultNull
    @Nullable
    private CustomerIikoNetInfo iikoBizInfo;

    // Mapped through the project's reference-entity type, not a join annotation; the same holds
    // for discountCardType and linkedCounteragent.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MarketingSource marketingSource;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private DiscountCardType discountCardType;

    /** When the customer last answered a survey about a delivery. */
    @DefaultNull
    @Nullable
    private Date dateLatestSurvey;

    /** Close time of the customer's last order. */
    @DefaultNull
    @Nullable
    private Date lastOrderDate;

    /** Consent to keep the personal data; null when the customer was not asked. */
    @DefaultNull
    @Nullable
    private Boolean personalDataConsent;

    // Set and read apart from personalDataConsent; the class keeps no rule linking the two.
    @DefaultNull
    @Nullable
    private PersonalDataStatus personalDataStatus;

    // The three notification flags default to false; isReceivesAnyNotifications and
    // isReceivesNotificationsAllSame combine them.
    @DefaultBool(false)
    private boolean receivesLoyaltySystemNotifications;

    @DefaultBool(false)
    private boolean receivesOrderStatusNotifications;

    @DefaultBool(false)
    private boolean receivesPromotionalNotifications;

    // The consent and processing periods are four separate nullable dates; each bound is set and
    // read on its own.
    @DefaultNull
    @Nullable
    private Date consentDateFrom;

    @DefaultNull
    @Nullable
    private Date consentDateTo;

    @DefaultNull
    @Nullable
    private Date processingDateFrom;

    @DefaultNull
    @Nullable
    private Date processingDateTo;

    @DefaultNull
    @Nullable
    private Date birthdate;

    @DefaultNull
    @Nullable
    private Gender gender;

    // Left null by the constructors; callers set it.
    @DefaultNull
    @Nullable
    private Date dateCreated;

    /** The counteragent (a user of the back office) that the customer is. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User linkedCounteragent;

    /** The details of the organization the customer stands for, when it pays for orders as one. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "Customer"),
            @Parameter(name = "fieldName", value = "counteragentInfo")
    })
    @Nullable
    private CustomerOrganizationDetailsInfo counteragentInfo;

    // Needed by Hibernate to build instances; the name stays null until the fields are filled.
    @ConstructorWithoutArgs
    protected Customer() {
        this.name = null;
    }

    // Sets only id, consent and name; collections start empty, flags false and the other fields
    // null.
    public Customer(@org.jetbrains.annotations.NotNull Guid id, @Nullable Boolean personalDataConsent,
                    @org.jetbrains.annotations.NotNull String name) {
        super(id);
        this.personalDataConsent = personalDataConsent;
        this.name = name;
    }

    /**
     * How a customer is named in events and messages: "Name Surname, phone", from the given name
     * and phone when there is no customer. With maskPhone all digits of the phone but the last four
     * are hidden.
     */
    @org.jetbrains.annotations.NotNull
    public static String toStringForUser(@Nullable Customer customer, @Nullable String customerName,
                                         @Nullable String phoneNumber, boolean maskPhone) {
        // Example: no customer, customerName "  " and phone "123" give parts ["", "123"]; the
        // empty part is removed and the result is "123". With no name and no phone the result is
        // the empty string.
        List<String> parts = new ArrayList<>();
        if (customer != null) {
            // The inner trims clean each part and the outer one drops the joining space: name
            // "Ann" with surname null gives "Ann " and then "Ann".
            parts.add(StringUtils.trimToEmpty(StringUtils.trimToEmpty(customer.getName()) + " "
                    + StringUtils.trimToEmpty(customer.getSurname())));
        } else {
            // A null name becomes the empty string and is dropped below.
            parts.add(StringUtils.trimToEmpty(customerName));
        }
        // Skips a null or empty phone; a phone made only of spaces is kept as is.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            // Masks only when maskPhone is true; otherwise the number goes out exactly as passed.
            parts.add(maskPhone ? PhoneUtils.maskPhone(phoneNumber) : phoneNumber);
        }
        // Removes an empty name part so the result never starts with ", ".
        parts.removeIf(String::isEmpty);
        // Joins with ", ": name "Ann" and phone "123" give "Ann, 123".
        return String.join(", ", parts);
    }

    @Override
    public int getItemsCount() {
        // Fixed at -1 for every customer, where Street returns 0.
        return -1;
    }

    /** A copy with the given id, its phones, e-mails and addresses copied too. */
    @Override
    public Customer deepClone(Guid newId) {
        return (Customer) super.deepClone(newId);
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    public void setName(@org.jetbrains.annotations.NotNull String name) {
        this.name = name;
    }

    @Nullable
    public String getSurname() {
        return surname;
    }

    public void setSurname(@Nullable String surname) {
        this.surname = surname;
    }

    @Nullable
    public String getNick() {
        return nick;
    }

    public void setNick(@Nullable String nick) {
        this.nick = nick;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(@Nullable String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public boolean isDeleted() {
        return deleted;
    }

    // Only flips the flag, which the DELETED property and the deleted-column index refer to;
    // nothing is removed.
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @org.jetbrains.annotations.NotNull
    public List<CustomerPhone> getPhones() {
        return phones;
    }

    // Keeps the given list itself, so later changes to that list show in the customer.
    public void setPhones(@org.jetbrains.annotations.NotNull List<CustomerPhone> phones) {
        this.phones = phones;
    }

    @org.jetbrains.annotations.NotNull
    public List<CustomerEmail> getEmails() {
        return emails;
    }

    public void setEmails(@org.jetbrains.annotations.NotNull List<CustomerEmail> emails) {
        this.emails = emails;
    }

    @org.jetbrains.annotations.NotNull
    public List<Address> getAddresses() {
        return addresses;
    }

    // Like setPhones, keeps the list given rather than a copy.
    public void setAddresses(@org.jetbrains.annotations.NotNull List<Address> addresses) {
        this.addresses = addresses;
    }

    @Nullable
    public BlackListInfo getBlackListInfo() {
        return blackListInfo;
    }

    public void setBlackListInfo(@Nullable BlackListInfo blackListInfo) {
        this.blackListInfo = blackListInfo;
    }

    @Nullable
    public CustomerIikoNetInfo getIikoBizInfo() {
        return iikoBizInfo;
    }

    public void setIikoBizInfo(@Nullable CustomerIikoNetInfo iikoBizInfo) {
        this.iikoBizInfo = iikoBizInfo;
    }

    @Nullable
    public MarketingSource getMarketingSource() {
        return marketingSource;
    }

    public void setMarketingSource(@Nullable MarketingSource marketingSource) {
        this.marketingSource = marketingSource;
    }

    @Nullable
    public DiscountCardType getDiscountCardType() {
        return discountCardType;
    }

    public void setDiscountCardType(@Nullable DiscountCardType discountCardType) {
        this.discountCardType = discountCardType;
    }

    @Nullable
    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(@Nullable Date lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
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

    /** Whether one of the customer's phones has the number (as written). */
    public boolean containsPhone(@Nullable String phoneNumber) {
        // Exact String.equals on each phone, so "+7 916" and "7916" differ. An empty phone list
        // gives false.
        return phones.stream().anyMatch(phone -> phone.getPhoneNumber().equals(phoneNumber));
    }

    /** Whether one of the customer's e-mails is the address (as written). */
    public boolean containsEmail(@Nullable String email) {
        // Exact String.equals, so addresses that differ only in letter case do not match. An empty
        // list gives false.
        return emails.stream().anyMatch(customerEmail -> customerEmail.getEmail().equals(email));
    }

    public boolean isReceivesLoyaltySystemNotifications() {
        return receivesLoyaltySystemNotifications;
    }

    public boolean isReceivesOrderStatusNotifications() {
        return receivesOrderStatusNotifications;
    }

    public boolean isReceivesPromotionalNotifications() {
        return receivesPromotionalNotifications;
    }

    /** Whether the customer receives notifications of some kind. */
    public boolean isReceivesAnyNotifications() {
        // Example: loyalty true, order false and promotional false give true; all three false give
        // false.
        return receivesLoyaltySystemNotifications || receivesOrderStatusNotifications || receivesPromotionalNotifications;
    }

    /** Whether the customer receives either all kinds of notifications or none. */
    public boolean isReceivesNotificationsAllSame() {
        // True when all three flags match. With loyalty true, order false and promotional false,
        // the first comparison fails and the result is false.
        return receivesLoyaltySystemNotifications == receivesOrderStatusNotifications
                && receivesOrderStatusNotifications == receivesPromotionalNotifications;
    }

    public void setReceivesLoyaltySystemNotifications(boolean receivesLoyaltySystemNotifications) {
        this.receivesLoyaltySystemNotifications = receivesLoyaltySystemNotifications;
    }

    public void setReceivesOrderStatusNotifications(boolean receivesOrderStatusNotifications) {
        this.receivesOrderStatusNotifications = receivesOrderStatusNotifications;
    }

    public void setReceivesPromotionalNotifications(boolean receivesPromotionalNotifications) {
        this.receivesPromotionalNotifications = receivesPromotionalNotifications;
    }

    @Nullable
    public Date getConsentDateFrom() {
        return consentDateFrom;
    }

    @Nullable
    public Date getConsentDateTo() {
        return consentDateTo;
    }

    @Nullable
    public Date getProcessingDateFrom() {
        return processingDateFrom;
    }

    @Nullable
    public Date getProcessingDateTo() {
        return processingDateTo;
    }

    public void setConsentDateFrom(@Nullable Date consentDateFrom) {
        this.consentDateFrom = consentDateFrom;
    }

    public void setConsentDateTo(@Nullable Date consentDateTo) {
        this.consentDateTo = consentDateTo;
    }

    public void setProcessingDateFrom(@Nullable Date processingDateFrom) {
        this.processingDateFrom = processingDateFrom;
    }

    public void setProcessingDateTo(@Nullable Date processingDateTo) {
        this.processingDateTo = processingDateTo;
    }

    @Nullable
    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(@Nullable Date birthdate) {
        this.birthdate = birthdate;
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    public void setGender(@Nullable Gender gender) {
        this.gender = gender;
    }

    @Nullable
    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(@Nullable Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateLatestSurvey(@Nullable Date dateLatestSurvey) {
        this.dateLatestSurvey = dateLatestSurvey;
    }

    /** The number of the first main phone; null when no phone is main. */
    @Nullable
    public String getFirstMainPhone() {
        // Goes by list order: with several main phones the earliest wins, and a list with phones
        // but none of them main gives null.
        return phones.stream().filter(CustomerPhone::isMain).map(CustomerPhone::getPhoneNumber).findFirst().orElse(null);
    }

    /** The first e-mail address; null when there is none. */
    @Nullable
    public String getFirstEmail() {
        // Takes the first e-mail by list order and ignores the main flag of CustomerEmail.
        return emails.isEmpty() ? null : emails.get(0).getEmail();
    }

    @Nullable
    public User getLinkedCounteragent() {
        return linkedCounteragent;
    }

    @Nullable
    public CustomerOrganizationDetailsInfo getCounteragentInfo() {
        return counteragentInfo;
    }

    // Replaces the whole details object, which is stored as one XML value.
    public void setCounteragentInfo(@Nullable CustomerOrganizationDetailsInfo counteragentInfo) {
        this.counteragentInfo = counteragentInfo;
    }
}
