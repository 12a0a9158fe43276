/*
 * Holds one customer record for exchange. It is built either field by field through the
 * createCustomerDto factories, or from a server Customer by convert, which picks the main phone,
 * puts the other numbers in additionalPhones, takes the first e-mail and maps gender, consent and
 * notification flags. Convert also formats every date as text through DateUtils.DATE_FORMAT.
 * Addresses are never filled here: callers add them to the list that getAddresses returns. After
 * creation, only the id, the main phone and the loyalty and order-status flags have setters.
 */
package resto.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.address.AddressDto;
import resto.front.Gender;
import resto.front.customer.Customer;
import resto.front.customer.CustomerPhone;
import resto.front.customer.PersonalDataStatus;
import resto.utils.DateUtils;

/**
 * A customer as the cloud service sends and reads it (and as an order from outside or a file import
 * gives it): the customer's id (of the server, or of the service for those it sends), the id of the
 * other side, names, main phone and the other phones, e-mail, card, birthday and the dates of the
 * consent to the processing of personal data (text, dd.MM.yyyy), the notifications the customer
 * receives, addresses.
 */
public class CustomerDto {

    @Nullable
    private UUID id;
    @Nullable
    private UUID externalId;
    @Nullable
    private String name;
    @Nullable
    private String surName;
    @Nullable
    private String nick;
    @Nullable
    private String comment;
    @Nullable
    private String phone;
    /**
     * Starts empty and is never reassigned. Convert adds to it every phone whose number differs
     * from the main one.
     */
    @NotNull
    private List<CustomerPhoneDto> additionalPhones = new ArrayList<>();
    @Nullable
    private String email;
    @Nullable
    private String cardNumber;
    @Nullable
    private String birthday;
    /**
     * Defaults to NOT_SPECIFIED, and convert also maps a null server gender to this value, so the
     * field never holds null.
     */
    @NotNull
    private Gender sex = Gender.NOT_SPECIFIED;
    private boolean isDeleted;
    private boolean isAnonymized;
    @NotNull
    private PersonalDataConsentStatus consentStatus = PersonalDataConsentStatus.UNKNOWN;
    @Nullable
    private String personalDataConsentFrom;
    @Nullable
    private String personalDataConsentTo;
    @Nullable
    private String personalDataProcessingFrom;
    @Nullable
    private String personalDataProcessingTo;
    /**
     * A plain boolean, so it reads false when never set, while the two Boolean flags below stay
     * null unless convert or a setter fills them.
     */
    private boolean shouldReceivePromoActionsInfo;
    @Nullable
    private Boolean shouldReceiveLoyaltyInfo;
    @Nullable
    private Boolean shouldReceiveOrderStatusInfo;
    @NotNull
    private List<AddressDto> addresses = new ArrayList<>();

    /**
     * Outside code gets instances only through the static factories and convert, so any field they
     * do not touch keeps the default given at its declaration.
     */
    private CustomerDto() {
    }

    /**
     * A customer with a main phone and the e-mail given, and the id of the other side.
     */
    @NotNull
    public static CustomerDto createCustomerDto(@Nullable UUID id, @Nullable UUID externalId, @Nullable String name,
                                                @Nullable String surName, @Nullable String nick, @Nullable String comment,
                                                @Nullable String phone, @Nullable String email) {
        // Only the eight given values are set. The lists stay empty, sex stays NOT_SPECIFIED,
        // consent stays UNKNOWN, the boolean flags stay false and every other field stays null.
        final CustomerDto dto = new CustomerDto();
        dto.id = id;
        dto.externalId = externalId;
        dto.name = name;
        dto.surName = surName;
        dto.nick = nick;
        dto.comment = comment;
        dto.phone = phone;
        dto.email = email;
        return dto;
    }

    /**
     * A new customer (no id) with the names and the main phone.
     */
    @NotNull
    public static CustomerDto createCustomerDto(@Nullable String name, @Nullable String surName, @Nullable String phone) {
        // Id, external id, nick, comment and e-mail are all left null, so the id has to be added
        // later through setId if one is needed.
        return createCustomerDto(null, null, name, surName, null, null, phone, null);
    }

    /**
     * The customer of the server, by its own id; the main phone is the first main one (else the
     * first), the others are the additional ones. The addresses are left to the caller.
     */
    @NotNull
    public static CustomerDto convert(@NotNull Customer customer, @Nullable UUID externalId) {
        // The main phone falls back in two steps: the first main phone, else the first number in
        // the list, else null. For example, phones [A, B] with no main one give main A and
        // additional [B].
        String mainPhone = customer.getFirstMainPhone();
        if (mainPhone == null && !customer.getPhones().isEmpty()) {
            mainPhone = customer.getPhones().get(0).getPhoneNumber();
        }
        // The customer's id must be present, since toUUID is called on it directly. The e-mail is
        // the first entry of the list, or null when the list is empty.
        final CustomerDto dto = createCustomerDto(customer.getId().toUUID(), externalId, customer.getName(),
                customer.getSurname(), customer.getNick(), customer.getComment(), mainPhone,
                customer.getEmails().isEmpty() ? null : customer.getEmails().get(0).getEmail());
        for (CustomerPhone phone : customer.getPhones()) {
            // The match is on the number text, so every phone with the same number as the main one
            // is left out, duplicates included. The main phone is null only when the list is
            // empty, and then this loop adds nothing.
            if (!phone.getPhoneNumber().equals(mainPhone)) {
                dto.additionalPhones.add(new CustomerPhoneDto(phone.getPhoneNumber()));
            }
        }
        dto.cardNumber = customer.getCardNumber();
        dto.birthday = format(customer.getBirthdate());
        dto.sex = customer.getGender() == null ? Gender.NOT_SPECIFIED : customer.getGender();
        dto.isDeleted = customer.isDeleted();
        // True only for the ANONYMIZED status; any other status, null included, gives false.
        dto.isAnonymized = customer.getPersonalDataStatus() == PersonalDataStatus.ANONYMIZED;
        // The nullable consent flag becomes one of three states: null gives UNKNOWN, true gives
        // GIVEN and false gives REVOKED.
        dto.consentStatus = customer.getPersonalDataConsent() == null ? PersonalDataConsentStatus.UNKNOWN
                : customer.getPersonalDataConsent() ? PersonalDataConsentStatus.GIVEN : PersonalDataConsentStatus.REVOKED;
        dto.personalDataConsentFrom = format(customer.getConsentDateFrom());
        dto.personalDataConsentTo = format(customer.getConsentDateTo());
        dto.personalDataProcessingFrom = format(customer.getProcessingDateFrom());
        dto.personalDataProcessingTo = format(customer.getProcessingDateTo());
        dto.shouldReceivePromoActionsInfo = customer.isReceivesPromotionalNotifications();
        dto.shouldReceiveLoyaltyInfo = customer.isReceivesLoyaltySystemNotifications();
        dto.shouldReceiveOrderStatusInfo = customer.isReceivesOrderStatusNotifications();
        return dto;
    }

    /**
     * {@link #convert(Customer, UUID)} without the id of the other side.
     */
    @NotNull
    public static CustomerDto convert(@NotNull Customer customer) {
        return convert(customer, null);
    }

    @Nullable
    private static String format(@Nullable Date date) {
        // A null date gives null instead of text; otherwise the output pattern is whatever
        // DateUtils.DATE_FORMAT defines.
        return date == null ? null : DateUtils.DATE_FORMAT.format(date);
    }

    @Nullable
    public UUID getId() {
        return id;
    }

    public void setId(@Nullable UUID id) {
        this.id = id;
    }

    @Nullable
    public UUID getExternalId() {
        return externalId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getSurName() {
        return surName;
    }

    @Nullable
    public String getNick() {
        return nick;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    @NotNull
    public List<CustomerPhoneDto> getAdditionalPhones() {
        // Returns the list this object holds, not a copy, so items added through it become part of
        // this customer.
        return additionalPhones;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public String getBirthday() {
        return birthday;
    }

    @NotNull
    public Gender getSex() {
        return sex;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isAnonymized() {
        return isAnonymized;
    }

    @NotNull
    public PersonalDataConsentStatus getConsentStatus() {
        return consentStatus;
    }

    @Nullable
    public String getPersonalDataConsentFrom() {
        return personalDataConsentFrom;
    }

    @Nullable
    public String getPersonalDataConsentTo() {
        return personalDataConsentTo;
    }

    @Nullable
    public String getPersonalDataProcessingFrom() {
        return personalDataProcessingFrom;
    }

    @Nullable
    public String getPersonalDataProcessingTo() {
        return personalDataProcessingTo;
    }

    public boolean isShouldReceivePromoActionsInfo() {
        return shouldReceivePromoActionsInfo;
    }

    @Nullable
    public Boolean isShouldReceiveLoyaltyInfo() {
        return shouldReceiveLoyaltyInfo;
    }

    public void setShouldReceiveLoyaltyInfo(@Nullable Boolean shouldReceiveLoyaltyInfo) {
        this.shouldReceiveLoyaltyInfo = shouldReceiveLoyaltyInfo;
    }

    @Nullable
    public Boolean isShouldReceiveOrderStatusInfo() {
        return shouldReceiveOrderStatusInfo;
    }

    public void setShouldReceiveOrderStatusInfo(@Nullable Boolean shouldReceiveOrderStatusInfo) {
        this.shouldReceiveOrderStatusInfo = shouldReceiveOrderStatusInfo;
    }

    @NotNull
    public List<AddressDto> getAddresses() {
        // The same live list; convert leaves it empty, so whoever sends the customer adds the
        // addresses here.
        return addresses;
    }
}
