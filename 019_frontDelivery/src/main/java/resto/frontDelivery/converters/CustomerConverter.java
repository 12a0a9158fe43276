/*
 * Converts delivery customers between the stored Customer entity and the CustomerDto exchanged
 * with delivery terminals. The static createCustomerDto copies an entity outward, including
 * phones, emails, addresses, card type, marketing source and counteragent data. Both
 * createOrUpdateCustomer overloads find the customer by id, construct a new one when none exists,
 * copy the DTO onto it through updateCustomer, and save it through CustomerService. Addresses are
 * merged into the existing list by building, house, flat and street, while phones and emails are
 * replaced as a whole. The terminal overload first patches the DTO with stored values that the
 * terminal's protocol set does not cover.
 */
package resto.frontDelivery.converters;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerOrganizationDetailsFullAddressDto;
import resto.customer.CustomerOrganizationDetailsInfoDto;
import resto.customer.CustomerPublicOrganizationDetailsInfoDto;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.address.Address;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;
import resto.front.card.DiscountCardType;
import resto.front.customer.BlackListInfo;
import resto.front.customer.Customer;
import resto.front.customer.CustomerEmail;
import resto.front.customer.CustomerIikoNetInfo;
import resto.front.customer.CustomerOrganizationDetailsFullAddress;
import resto.front.customer.CustomerOrganizationDetailsInfo;
import resto.front.customer.CustomerPhone;
import resto.front.customer.CustomerPublicOrganizationDetailsInfo;
import resto.front.customer.PersonalDataStatus;
import resto.front.customer.dao.CustomerDao;
import resto.front.customer.service.CustomerService;
import resto.front.marketing.MarketingSource;
import resto.front.reserve.Region;
import resto.frontDelivery.dto.customer.AddressDto;
import resto.frontDelivery.dto.customer.BlackListInfoDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.customer.CustomerEmailDto;
import resto.frontDelivery.dto.customer.CustomerIikoNetInfoDto;
import resto.frontDelivery.dto.customer.CustomerPhoneDto;
import resto.frontDelivery.dto.customer.DiscountCardTypeDto;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.street.StreetDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.utils.collect.CollectionsUtil;

/**
 * Instances hold the lookups needed to turn DTO ids back into entities, while building a DTO from
 * an entity is static and needs none of them.
 */
public class CustomerConverter {

    /**
     * Used only to fetch the existing customer by the id carried in the DTO.
     */
    @NotNull
    private final CustomerDao customerDao;

    /**
     * Resolves street ids for newly added addresses and supplies the placeholder empty street used
     * when comparing addresses.
     */
    @NotNull
    private final StreetDao streetDao;

    /**
     * Loads discount card types, marketing sources and regions by the ids found in the DTO.
     */
    @NotNull
    private final EntityManager entityManager;

    public CustomerConverter(@NotNull final CustomerDao customerDao,
                             @NotNull final StreetDao streetDao,
                             @NotNull final EntityManager entityManager) {
        this.customerDao = customerDao;
        this.streetDao = streetDao;
        this.entityManager = entityManager;
    }

    /**
     * Builds a new DTO from the entity's id and name, then copies the scalar fields, consent dates
     * and the three per-channel notification flags along with the combined flag. Nested lists are
     * appended in the entity's order to the lists returned by the DTO's getters.
     */
    @NotNull
    public static CustomerDto createCustomerDto(@NotNull final Customer customer) {
        final CustomerDto dto = new CustomerDto(customer.getId(), customer.getName());
        dto.setDeleted(customer.isDeleted());
        dto.setCustomerCardNumber(customer.getCardNumber());
        dto.setCustomerComment(customer.getComment());
        dto.setDateCreated(customer.getDateCreated());
        dto.setCustomerNick(customer.getNick());
        dto.setCustomerSurname(customer.getSurname());
        dto.setBirthdate(customer.getBirthdate());
        dto.setReceivesNotifications(customer.isReceivesAnyNotifications());
        dto.setReceivesOrderStatusNotifications(customer.isReceivesOrderStatusNotifications());
        dto.setReceivesLoyaltySystemNotifications(customer.isReceivesLoyaltySystemNotifications());
        dto.setReceivesPromotionalNotifications(customer.isReceivesPromotionalNotifications());
        dto.setConsentDateFrom(customer.getConsentDateFrom());
        dto.setConsentDateTo(customer.getConsentDateTo());
        dto.setProcessingDateFrom(customer.getProcessingDateFrom());
        dto.setProcessingDateTo(customer.getProcessingDateTo());
        dto.setLastOrderDate(customer.getLastOrderDate());
        dto.setGender(customer.getGender());

        final CustomerIikoNetInfo iikoBizInfo = customer.getIikoBizInfo();
        // A net info object without a net id is treated the same as no info, so the DTO gets null
        // rather than an empty wrapper.
        if (iikoBizInfo != null && iikoBizInfo.getIikoNetId() != null) {
            dto.setIikoBizInfo(new CustomerIikoNetInfoDto(iikoBizInfo.getIikoNetId()));
        } else {
            dto.setIikoBizInfo(null);
        }

        final BlackListInfo blackListInfo = customer.getBlackListInfo();
        if (blackListInfo != null) {
            dto.setBlackListInfo(new BlackListInfoDto(blackListInfo.isInBlackList(), blackListInfo.getBlackListReason()));
        } else {
           dto.setBlackListInfo(null);
        }

        // Phones and emails keep their main flag, so the DTO can still tell which entry is
        // primary.
        for(CustomerPhone phone : customer.getPhones()) {
            CustomerPhoneDto customerPhoneDto = new CustomerPhoneDto(phone.getPhoneNumber(), phone.getComment(), phone.isMain());
            dto.getPhones().add(customerPhoneDto);
        }

        for(CustomerEmail email : customer.getEmails()) {
            CustomerEmailDto customerEmailDto = new CustomerEmailDto(email.getEmail(), email.getComment(), email.isMain());
            dto.getEmails().add(customerEmailDto);
        }

        for (Address address : customer.getAddresses()) {
            StreetDto streetDto = StreetConverter.convert(address.getStreet());
            // Region name and id are both null when the address has no region, and are never half
            // filled.
            String regionName = address.getRegion() != null ? address.getRegion().getName() : null;
            Guid regionId = address.getRegion() != null ? address.getRegion().getId() : null;
            AddressDto addr = new AddressDto(address.isMainAddress(), address.getLine1(), address.getLine2(),
                    address.getHouse(), address.getBuilding(), address.getFlat(), address.getEntrance(),
                    address.getFloor(), address.getDoorphone(), address.getAdditionalInfo(),
                    streetDto, regionName, regionId, address.getExternalCartographyId(), address.getIndex());
            dto.getAddresses().add(addr);
        }

        // Optional references are set only when present and are otherwise left at whatever the new
        // DTO starts with.
        if (customer.getDiscountCardType() != null) {
            final DiscountCardType discountCardType = customer.getDiscountCardType();
            final DiscountCardTypeDto discountCardTypeDto = new DiscountCardTypeDto(
                    discountCardType.getId(),
                    discountCardType.getName());
            dto.setDiscountCardType(discountCardTypeDto);
        }

        if (customer.getMarketingSource() != null) {
            dto.setMarketingSource(new MarketingSourceDto(
                    customer.getMarketingSource().getId(),
                    customer.getMarketingSource().getName()
            ));
        }

        // The linked counteragent is wrapped in a UserDto, and the organization details are
        // wrapped in their own DTO.
        if(customer.getLinkedCounteragent() != null) {
            dto.setLinkedCounteragent(new UserDto(customer.getLinkedCounteragent()));
        }

        if(customer.getCounteragentInfo() != null) {
            dto.setCounteragentInfo(new CustomerOrganizationDetailsInfoDto(customer.getCounteragentInfo()));
        }

        return dto;
    }

    /**
     * Mutates the incoming DTO before it is applied, and only when both a terminal and an already
     * stored customer exist. New customers pass through unchanged. For example, suppose a terminal
     * lacks PDP_NEW_CONSENTS, the stored customer had all flags equal, and the DTO sends
     * receivesNotifications=true with the three specific flags null. All three flags then become
     * true.
     */
    private static void fixCustomerDto(@NotNull final CustomerDto customerDto,
                                       @Nullable final Customer existingCustomer,
                                       @Nullable final DeliveryTerminal terminal) {
        if (terminal != null && existingCustomer != null) {

            // Если терминал не поддерживает протокол marketing source, то маркетинговый источник не передается,
            // поэтому сохраняется старое значение
            final MarketingSource marketingSource = existingCustomer.getMarketingSource();
            // When the stored source is null nothing is copied, and the DTO keeps whatever source
            // it carried.
            if (!terminal.isProtocolSupported(DeliveryPluginProtocol.MARKETING_SOURCE) && marketingSource != null) {
                customerDto.setMarketingSource(new MarketingSourceDto(
                        marketingSource.getId(),
                        marketingSource.getName()
                ));
            }

            // Если терминал ещё не поддерживает новые поля из DTO (PDP_NEW_CONSENTS),
            // то клиенту проставляем старые значения, которые до этого существовали
            if(!terminal.isProtocolSupported(DeliveryPluginProtocol.PDP_NEW_CONSENTS)) {

                // Если у клиента все флаги подписки совпадали, то незаданные флаги
                // берём из общего флага receivesNotifications
                if(existingCustomer.isReceivesNotificationsAllSame()) {
                    // A specific flag that is already set is kept. If the combined flag is also
                    // null, the specific flag stays null and updateCustomer later falls back to
                    // false.
                    if(customerDto.isReceivesOrderStatusNotifications() == null) customerDto.setReceivesOrderStatusNotifications(customerDto.isReceivesNotifications());
                    if(customerDto.isReceivesLoyaltySystemNotifications() == null) customerDto.setReceivesLoyaltySystemNotifications(customerDto.isReceivesNotifications());
                    if(customerDto.isReceivesPromotionalNotifications() == null) customerDto.setReceivesPromotionalNotifications(customerDto.isReceivesNotifications());
                } else {
                    // When the stored flags differed from one another, the stored per-channel
                    // values overwrite the DTO's values even if the DTO supplied them. This keeps
                    // the customer's distinct choices that a single combined flag cannot express.
                    customerDto.setReceivesOrderStatusNotifications(existingCustomer.isReceivesOrderStatusNotifications());
                    customerDto.setReceivesLoyaltySystemNotifications(existingCustomer.isReceivesLoyaltySystemNotifications());
                    customerDto.setReceivesPromotionalNotifications(existingCustomer.isReceivesPromotionalNotifications());
                }

                // если терминал старый, то даты соглашений проставляем те, которые были на сервере
                customerDto.setConsentDateFrom(existingCustomer.getConsentDateFrom());
                // These four dates are always taken from the stored customer for such terminals,
                // so whatever the DTO sent is discarded.
                customerDto.setConsentDateTo(existingCustomer.getConsentDateTo());
                customerDto.setProcessingDateFrom(existingCustomer.getProcessingDateFrom());
                customerDto.setProcessingDateTo(existingCustomer.getProcessingDateTo());
            }
        }
    }

    /**
     * Создание или обновление клиента в БД по переданной DTO
     * @param customerDto передаваемый клиент
     * @param deliveryTerminal передаётся для определения вызова из старого и нового интерфейсов
     * @return созданный или обновлённый клиент
     */
    public Customer createOrUpdateCustomer(@NotNull final CustomerDto customerDto,
                                           @NotNull final DeliveryTerminal deliveryTerminal) {
        // A null result means the id is new, and the code below then constructs the customer.
        Customer customer = customerDao.getCustomerByIdNullable(customerDto.getCustomerId());

        // фикс поведения для старых терминалов (или терминалов с выключенной возможностью)
        fixCustomerDto(customerDto, customer, deliveryTerminal);

        // The DTO fix must run before this point. After construction the customer is no longer
        // null, and the fix would otherwise copy the empty values of a fresh entity over the DTO.
        if (customer == null) {
            // Id, consent and name go into the constructor. updateCustomer then sets name and
            // consent again from the same DTO.
            customer = new Customer(customerDto.getCustomerId(), customerDto.getPersonalDataConsent(), customerDto.getCustomerName());
        }
        updateCustomer(customer, customerDto);
        // The customer is saved whether it was created or updated, and the same instance is
        // returned.
        CustomerService.saveCustomer(customer);
        return customer;
    }

    /**
     * Создание или обновление клиента в БД по переданной DTO
     * @param customerDto передаваемый клиент
     * @param defaultMarketingSource - маркетинговый источник по умолчанию для нового клиента
     * @return созданный или обновлённый клиент
     */
    public Customer createOrUpdateCustomer(@NotNull final CustomerDto customerDto,
                                           @Nullable final MarketingSourceDto defaultMarketingSource) {
        // This overload applies no terminal-specific patching, so every DTO field is taken as
        // sent.
        Customer customer = customerDao.getCustomerByIdNullable(customerDto.getCustomerId());
        if (customer == null) {
            customer = new Customer(customerDto.getCustomerId(), customerDto.getPersonalDataConsent(), customerDto.getCustomerName());
            // The default is used only for a new customer whose DTO carries no source. For an
            // existing customer, a null source in the DTO clears the stored one in updateCustomer.
            if (customerDto.getMarketingSource() == null) {
                customerDto.setMarketingSource(defaultMarketingSource);
            }
        }
        updateCustomer(customer, customerDto);
        CustomerService.saveCustomer(customer);
        return customer;
    }

    /**
     * Изменение информации по клиенту по переданной DTO
     * @param customerDto передаваемый клиент
     * @return обновлённый клиент
     */
    private Customer updateCustomer(@NotNull final Customer customer, @NotNull final CustomerDto customerDto) {
        //  обновление или добавление адресов клиента
        for (AddressDto addressDto : customerDto.getAddresses()) {
            // Addresses are only added or updated here, so an address missing from the DTO stays
            // on the customer.
            mergeAddress(customer, addressDto);
        }
        customer.setDeleted(customerDto.isDeleted());
        customer.setCardNumber(customerDto.getCustomerCardNumber());
        customer.setComment(customerDto.getCustomerComment());
        if (customerDto.getDiscountCardType() != null) {
            // Loads the card type entity by the DTO's id. A null card type in the DTO removes the
            // customer's card type.
            customer.setDiscountCardType(entityManager.getStrict(DiscountCardType.class, customerDto.getDiscountCardType().getId()));
        } else {
            customer.setDiscountCardType(null);
        }
        // Emails are rebuilt from the DTO, so an empty DTO list leaves the customer with no
        // emails.
        List<CustomerEmail> customerEmails = Lists.newArrayList();

        for (CustomerEmailDto emailDto : customerDto.getEmails()) {
            customerEmails.add(new CustomerEmail(emailDto.getEmail(), emailDto.getComment(), emailDto.isMain()));
        }
        customer.setEmails(customerEmails);
        customer.setName(customerDto.getCustomerName());
        customer.setNick(customerDto.getCustomerNick());

        // Creation date, consent flag and the four consent and processing dates are copied without
        // a null check. This is why fixCustomerDto restores stored dates for terminals lacking
        // PDP_NEW_CONSENTS.
        customer.setDateCreated(customerDto.getDateCreated());
        customer.setPersonalDataConsent(customerDto.getPersonalDataConsent());
        customer.setConsentDateFrom(customerDto.getConsentDateFrom());
        customer.setConsentDateTo(customerDto.getConsentDateTo());
        customer.setProcessingDateFrom(customerDto.getProcessingDateFrom());
        customer.setProcessingDateTo(customerDto.getProcessingDateTo());

        // разбираем флаги подписки на нотификации
        customer.setReceivesOrderStatusNotifications(
                CollectionsUtil.firstNotNullStrict(
                        customerDto.isReceivesOrderStatusNotifications(),
                        customerDto.isReceivesNotifications(),
                        // если ни один флаг не задан, то проставляем false
                        false
                )
        );
        // Each channel takes the first non-null value among its own flag, the combined flag and
        // false. For example, own flag null and combined true gives true, while own flag false and
        // combined true gives false.
        customer.setReceivesLoyaltySystemNotifications(
                CollectionsUtil.firstNotNullStrict(
                        customerDto.isReceivesLoyaltySystemNotifications(),
                        customerDto.isReceivesNotifications(),
                        false
                )
        );
        customer.setReceivesPromotionalNotifications(
                CollectionsUtil.firstNotNullStrict(
                        customerDto.isReceivesPromotionalNotifications(),
                        customerDto.isReceivesNotifications(),
                        false
                )
        );

        // устанавливаем статус ПДн. если явно не проставлено, то проставляем Предоставлено
        if (customerDto.getPersonalDataStatus() != null) {
            // A missing personal data status is stored as PROVIDED rather than left unchanged.
            customer.setPersonalDataStatus(customerDto.getPersonalDataStatus());
        } else {
            customer.setPersonalDataStatus(PersonalDataStatus.PROVIDED);
        }
        // Birthdate, gender and last order date are overwritten only when supplied, so a null in
        // the DTO never clears them.
        if (customerDto.getBirthdate() != null) {
            customer.setBirthdate(customerDto.getBirthdate());
        }
        if (customerDto.getGender() != null) {
            customer.setGender(customerDto.getGender());
        }
        if (customerDto.getLastOrderDate() != null) {
            customer.setLastOrderDate(customerDto.getLastOrderDate());
        }
        // Phones are replaced as a whole, in the DTO's order, the same way emails are.
        List<CustomerPhone> phones = Lists.newArrayList();
        for (CustomerPhoneDto phoneDto : customerDto.getPhones()) {
            phones.add(new CustomerPhone(phoneDto.getPhoneNumber(), phoneDto.getComment(), phoneDto.isMain()));
        }
        customer.setPhones(phones);
        customer.setSurname(customerDto.getCustomerSurname());

        final CustomerIikoNetInfoDto iikoBizInfoDto = customerDto.getIikoBizInfo();
        // Net info and black list info are replaced only when present, so a null in the DTO keeps
        // the stored values.
        if (iikoBizInfoDto != null) {
            customer.setIikoBizInfo(new CustomerIikoNetInfo(iikoBizInfoDto.getIikoNetId()));
        }

        final BlackListInfoDto blackListInfo = customerDto.getBlackListInfo();
        if (blackListInfo != null) {
            customer.setBlackListInfo(new BlackListInfo(blackListInfo.isInBlackList(), blackListInfo.getBlackListReason()));
        }

        final CustomerOrganizationDetailsInfoDto counteragentInfo = customerDto.getCounteragentInfo();
        if(counteragentInfo != null) {
            // Both nested parts of the organization details are optional and stay null in the
            // entity when the DTO omits them.
            CustomerOrganizationDetailsFullAddress fullAddress = null;
            CustomerOrganizationDetailsFullAddressDto fullAddressDto = counteragentInfo.getFullAddress();
            if(fullAddressDto != null) {
                fullAddress = new CustomerOrganizationDetailsFullAddress(fullAddressDto.getPostCode(), fullAddressDto.getCountry(), fullAddressDto.getRegion(), fullAddressDto.getCity(), fullAddressDto.getStreet(), fullAddressDto.getHouse());
            }
            CustomerPublicOrganizationDetailsInfo publicAuthorityInfo = null;
            CustomerPublicOrganizationDetailsInfoDto publicAuthorityInfoDto = counteragentInfo.getPublicAuthorityInfo();
            if(publicAuthorityInfoDto != null) {
                publicAuthorityInfo = new CustomerPublicOrganizationDetailsInfo(publicAuthorityInfoDto.getProjectCode(), publicAuthorityInfoDto.getTenderCode());
            }
            CustomerOrganizationDetailsInfo organizationDetailsInfo = new CustomerOrganizationDetailsInfo(
                    counteragentInfo.getName(),
                    counteragentInfo.getCode(),
                    counteragentInfo.getAccountingReasonCode(),
                    counteragentInfo.getRecipientCode(),
                    counteragentInfo.getAddress(),
                    fullAddress,
                    publicAuthorityInfo);
            // The whole organization details object is replaced, not merged field by field.
            customer.setCounteragentInfo(organizationDetailsInfo);
        }

        final MarketingSourceDto marketingSourceDto = customerDto.getMarketingSource();
        // A null source clears the stored one. This is why the terminal path restores the stored
        // source for terminals without MARKETING_SOURCE.
        if (marketingSourceDto != null) {
            customer.setMarketingSource(entityManager.getStrict(MarketingSource.class, marketingSourceDto.getId()));
        } else {
            customer.setMarketingSource(null);
        }

        return customer;
    }

    /**
     * Finds a matching stored address or creates one. A new address receives only the identifying
     * fields (house, building, flat, street) plus region, and is added to the customer's own
     * address list. The optional detail fields are then applied to either address.
     */
    private void mergeAddress(Customer customer, AddressDto address) {
        Address existingAddress = getCustomerAddress(customer, address);
        if (existingAddress == null) {
            existingAddress = new Address();
            existingAddress.setHouse(address.getHouse());
            existingAddress.setBuilding(address.getBuilding());
            existingAddress.setFlat(address.getFlat());
            // With no street in the DTO the new address has no street, which streetsAreSame later
            // treats as equal to a null DTO street.
            if (address.getStreet() != null) {
                existingAddress.setStreet(streetDao.getStreetById(address.getStreet().getStreetId()));
            }
            if (address.getRegionId() != null) {
                existingAddress.setRegion(entityManager.getStrict(Region.class, address.getRegionId()));
            }
            customer.getAddresses().add(existingAddress);
        }

        // Detail fields are overwritten only by non-null values, so an existing value cannot be
        // cleared with null, though an empty string still replaces it.
        if(address.getAdditionalInfo() != null) {
            existingAddress.setAdditionalInfo(address.getAdditionalInfo());
        }
        if(address.getEntrance() != null) {
            existingAddress.setEntrance(address.getEntrance());
        }
        if(address.getFloor() != null) {
            existingAddress.setFloor(address.getFloor());
        }
        if(address.getDoorphone() != null) {
            existingAddress.setDoorphone(address.getDoorphone());
        }
        if(address.getIndex() != null) {
            existingAddress.setIndex(address.getIndex());
        }
    }

    @Nullable
    private Address getCustomerAddress(Customer customer, AddressDto checkedAddress) {
        // Returns the first stored address that matches and ignores region. Text comparison
        // ignores case and treats two nulls as equal, so building "12a" matches "12A", and null
        // matches null but not "12a".
        for (Address address : customer.getAddresses()) {
            if (StringUtils.equalsIgnoreCase(address.getBuilding(), checkedAddress.getBuilding()) &&
                    StringUtils.equalsIgnoreCase(address.getHouse(), checkedAddress.getHouse()) &&
                    StringUtils.equalsIgnoreCase(address.getFlat(), checkedAddress.getFlat()) &&
                    streetsAreSame(checkedAddress.getStreet(), address.getStreet())) {
                return address;
            }
        }
        return null;
    }

    private boolean streetsAreSame(StreetDto streetDto, Street street) {
        // A missing DTO street matches either a missing stored street or the placeholder empty
        // street. The placeholder is found by comparing its id with the one streetDao returns.
        if (streetDto == null && (street == null || Objects.equals(street.getId(), streetDao.getEmptyStreet().getId()))) {
            return true;
        }

        // Otherwise both streets must be present and share the same id, so a stored street never
        // matches a null DTO street unless it is the placeholder.
        return street != null && streetDto != null && street.getId().equals(streetDto.getStreetId());
    }
}
