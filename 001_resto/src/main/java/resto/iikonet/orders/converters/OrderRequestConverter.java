/*
 * Turns an incoming external order request into an ExternalDeliveryUpdate made of a normalized
 * customer, a fully built delivery order and any extra customers derived from organization details
 * on payment items. The public convert first rewrites the request in place: it assigns a customer
 * id, may drop an aggregator's customer, and normalizes phones. It then converts the customer,
 * then the order, which in turn converts address, combos, items with modifiers and prices,
 * payments and discounts, and finally links payment organization details to customers. Lookups go
 * through the injected DAOs, searchers and entity manager, and rejections are raised as
 * IikoBizRequestProcessException, most with a numeric code and a localized message.
 */
package resto.iikonet.orders.converters;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSize;
import resto.brand.out.BrandInfo;
import resto.config.Conception;
import resto.config.DeliveryNumberGenerationOption;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerPhoneDto;
import resto.customer.CustomerSearcher;
import resto.customer.CustomerSearcherType;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.dbsetup.DbSetupImpl;
import resto.delivery.dao.DeliveryDiscountDao;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.front.CafeSetup;
import resto.front.Gender;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.address.service.StreetSearcher;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.front.card_processing.iikoCard5.IikoCard5Settings;
import resto.front.customer.Customer;
import resto.front.delivery.DeliverySettings;
import resto.front.marketing.MarketingSource;
import resto.front.payment.CashPaymentType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.ExternalApiPaymentType;
import resto.front.payment.IikoCard51PaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentProcessingType;
import resto.front.payment.PaymentType;
import resto.front.reserve.Region;
import resto.frontDelivery.converters.CustomerConverter;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.converters.StreetConverter;
import resto.frontDelivery.discounts.DiscountsHelper;
import resto.frontDelivery.dto.ExternalDeliveryUpdate;
import resto.frontDelivery.dto.conception.ConceptionDto;
import resto.frontDelivery.dto.customer.AddressDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.customer.CustomerEmailDto;
import resto.frontDelivery.dto.customer.DiscountCardTypeDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryOrderComboDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderGuestDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.order.OrderTypeDto;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;
import resto.frontDelivery.dto.paymentitem.noncash.CardDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.ExternalApiDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoCard51.IikoCard51DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoCard51.IikoCard51SearchScopeDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoNet.IikoNetDeliveryPaymentItemDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.product.ProductGroupDto;
import resto.frontDelivery.dto.product.ProductSizeDto;
import resto.frontDelivery.products.GroupChoiceBinding;
import resto.frontDelivery.products.ProductsHelper;
import resto.frontDelivery.products.SimpleChoiceBinding;
import resto.frontDelivery.services.DeliveryRestrictionsService;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.DiscountInfo;
import resto.iikonet.orders.Order;
import resto.iikonet.orders.OrderCombo;
import resto.iikonet.orders.OrderItem;
import resto.iikonet.orders.OrderItemModifier;
import resto.iikonet.orders.OrderRequest;
import resto.iikonet.orders.OrderRequestConverterService;
import resto.iikonet.orders.payments.ChequeAdditionalInfo;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.iikonet.orders.payments.IikoNetPaymentInfo;
import resto.iikonet.orders.payments.OrganizationDetailsInfo;
import resto.iikonet.orders.payments.iikoCard5.IikoCard5AuthorizationData;
import resto.iikonet.orders.payments.iikoCard5.IikoCard5PaymentData;
import resto.iikonet.orders.payments.iikoCard5.IikoCard5PaymentInfo;
import resto.iikonet.orders.payments.iikoCard5.IikoCard5WalletPayment;
import resto.iikonet.orders.payments.iikoCard51.IikoCard51PaymentInfo;
import resto.iikonet.orders.payments.iikoCard51.IikoCard51SearchScope;
import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;
import resto.utils.PhoneUtils;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Instance fields are only the collaborators set in the constructor. Conversion state lives in the
 * request and DTO objects passed between the methods, and several of those objects are mutated in
 * place as they go.
 */
@SuppressWarnings("UnusedDeclaration")
public final class OrderRequestConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Generates delivery numbers when random delivery numbering is configured.
     */
    private static final Random RANDOM = new Random();

    /**
     * Exclusive upper bound for random delivery numbers: nextInt(99999) yields 0 to 99998, so a
     * generated number has at most five digits.
     */
    private static final int MAX_DELIVERY_NUMBER = 99999;

    /**
     * Maximum trimmed length for apartment, entrance, floor and doorphone. A longer value is not
     * copied into the address; instead it raises an order problem and makes the raw address go
     * into additional info.
     */
    private static final int ADDITIONAL_ADDRESS_FIELDS_LENGTH = 10;

    /**
     * Apartment length limit used instead of ten when the UAE addressing regional feature is
     * licensed; it applies to the apartment only, not to entrance, floor or doorphone.
     */
    private static final int ADDITIONAL_UAE_ADDRESS_FIELDS_LENGTH = 100;

    /**
     * Cap on the additional-info text built by createAddressAdditionalInfo, applied whether or not
     * UAE addressing is enabled.
     */
    private static final int UAE_ADDRESS_DETAILS_LENGTH = 500;

    /**
     * Used for the cafe setup singleton, entity lookups by id, and full scans of payment types,
     * marketing sources and conceptions.
     */
    @NotNull
    private final EntityManager entityManager;

    /**
     * Supplies the placeholder empty street used when no street can be found, and the id that
     * addressIsValid compares against.
     */
    @NotNull
    private final StreetDao streetDao;

    /**
     * Only passed to OrderRequestConverterService.createStreet when the source key allows creating
     * a missing street.
     */
    @NotNull
    private final CityDao cityDao;

    /**
     * Looks up existing customers both for the request customer and for organization details found
     * on payment items.
     */
    @NotNull
    private final CustomerSearcher customerSearcher;

    /**
     * Resolves the request street from classifier id, street id, city and street name.
     */
    @NotNull
    private final StreetSearcher streetSearcher;

    /**
     * Terminal lookups by id for the aggregator checks, item pricing, delivery-date correction and
     * getDeliveryTerminalById.
     */
    @NotNull
    private final DeliveryTerminalDao deliveryTerminalDao;

    /**
     * Only consulted when the request carries no delivery date.
     */
    @NotNull
    private final DeliveryRestrictionsService deliveryRestrictionsService;

    /**
     * Resolves discount card types and cards for the request's discount data.
     */
    @NotNull
    private final DeliveryDiscountDao deliveryDiscountDao;


    /**
     * Stores the collaborators as given; nothing is validated here, so a null argument only shows
     * up when that collaborator is first used.
     */
    public OrderRequestConverter(@NotNull EntityManager entityManager,
                                 @NotNull StreetDao streetDao,
                                 @NotNull CityDao cityDao,
                                 @NotNull CustomerSearcher customerSearcher,
                                 @NotNull StreetSearcher streetSearcher,
                                 @NotNull DeliveryTerminalDao deliveryTerminalDao,
                                 @NotNull DeliveryRestrictionsService deliveryRestrictionsService,
                                 @NotNull DeliveryDiscountDao deliveryDiscountDao){
        this.entityManager = entityManager;
        this.streetDao = streetDao;
        this.cityDao = cityDao;
        this.customerSearcher = customerSearcher;
        this.streetSearcher = streetSearcher;
        this.deliveryTerminalDao = deliveryTerminalDao;
        this.deliveryRestrictionsService = deliveryRestrictionsService;
        this.deliveryDiscountDao = deliveryDiscountDao;
    }

    /**
     * The order of steps matters. Preprocessing runs first because it may drop the customer and
     * rewrites the phones the later conversions read. The customer DTO is built before the order
     * so the order can embed it, borrow its marketing source and add the delivery address to it.
     * Counteragent linking runs last because it needs both the converted payment items and the
     * order's customer.
     */
    @UsesDB
    @NotNull
    public ExternalDeliveryUpdate convert(@NotNull OrderRequest orderRequest, @NotNull String sourceKey) {
        preprocessOrderRequest(orderRequest);

        // Stays null for a request without customer, including an aggregator request whose
        // customer was removed during preprocessing.
        CustomerDto customerDto = null;
        if (orderRequest.getCustomer() != null) {
            // The order phone is passed so it can be added to the customer as a secondary,
            // non-main phone when it differs from the customer's own phone.
            customerDto = convert(orderRequest.getCustomer(), orderRequest.getOrder().getPhone());
        }
        DeliveryOrderDto deliveryOrderDto = convert(orderRequest, customerDto, sourceKey);

        // The terminal id is optional; without it the update carries a null terminal.
        Guid deliveryTerminalId = null;
        if (orderRequest.getDeliveryTerminalId() != null) {
            deliveryTerminalId = Guid.parseUUID(orderRequest.getDeliveryTerminalId());
        }

        // Only customers newly found or created from organization details are returned; matches
        // against the order's customer are applied to that DTO in place.
        List<CustomerDto> customersWithCounteragentInfoDto = convertCounteragentInfoToCustomersDto(deliveryOrderDto);

        // The raw discount-or-increase sum from the order is passed through as given, separately
        // from the discount already computed into the order DTO.
        return new ExternalDeliveryUpdate(customerDto, deliveryOrderDto, deliveryTerminalId,
                orderRequest.isForbidConfirmation(), orderRequest.getOrder().getDiscountOrIncreaseSum(),
                customersWithCounteragentInfoDto);
    }

    /**
     * Mutates the request in place. A customer without id gets a random UUID, which becomes the
     * new CustomerDto id when no stored customer matches. Phones are normalized with a fixed
     * culture and the cafe's country phone code so that later comparisons, such as isPhoneExist
     * and the equality check against the order phone, compare values in the same form.
     */
    private void preprocessOrderRequest(OrderRequest orderRequest) {
        if (orderRequest.getCustomer() != null && orderRequest.getCustomer().getId() == null) {
            orderRequest.getCustomer().setId(UUID.randomUUID());
        }

        // Runs before phone normalization, so a customer removed here is simply skipped by the
        // customer branch below.
        setNullCustomerIfNeed(orderRequest);

        // The culture is fixed regardless of cafe settings; only the country phone code comes from
        // CafeSetup.
        String cultureName = "ru";
        String countryPhoneCode = entityManager.getSingleton(CafeSetup.class).getCountryPhoneCode();
        orderRequest.getOrder().setPhone(PhoneUtils.normalize(orderRequest.getOrder().getPhone(), cultureName, countryPhoneCode));
        if (orderRequest.getCustomer() != null) {
            orderRequest.getCustomer().setPhone(PhoneUtils.normalize(orderRequest.getCustomer().getPhone(), cultureName, countryPhoneCode));
            // The additional phones list may be null; each entry is normalized in place.
            if (orderRequest.getCustomer().getAdditionalPhones() != null) {
                for (CustomerPhoneDto additionalPhone : orderRequest.getCustomer().getAdditionalPhones()) {
                    additionalPhone.setPhone(PhoneUtils.normalize(additionalPhone.getPhone(), cultureName, countryPhoneCode));
                }
            }
        }
    }

    /**
     * For aggregator orders only, folds the customer's name and comment into the order and removes
     * the customer. Three conditions are checked in order: the property allows deliveries without
     * customer, a terminal id is given, and that terminal supports the nullable-customer protocol.
     * The first failed condition logs its reason and returns, leaving the customer untouched.
     */
    private void setNullCustomerIfNeed(OrderRequest orderRequest) {
        if (orderRequest.isAggregator() && orderRequest.getCustomer() != null) {
            if (!RestoServiceLocator.get(RestoProperties.class).isEnableToCreateDeliveryWithoutCustomer()) {
                LOG.info("Cannot set null customer for delivery from aggregator: enable-create-delivery-without-customer = false.");
                return;
            }

            if (orderRequest.getDeliveryTerminalId() == null) {
                LOG.info("Cannot set null customer for delivery from aggregator: terminal is not set.");
                return;
            }

            DeliveryTerminal terminal = deliveryTerminalDao.getDeliveryTerminalById(Guid.parseUUID(orderRequest.getDeliveryTerminalId()));
            if (!terminal.isProtocolSupported(DeliveryPluginProtocol.NULLABLE_CUSTOMER)) {
                LOG.info("Cannot set null customer for delivery from aggregator: terminal is not supported delivery without customer.");
                return;
            }

            // Surname comes first: surname S and name N give "S N"; an empty surname gives just
            // "N" with no leading space.
            if (StringUtils.isNotEmpty(orderRequest.getCustomer().getSurName()))
                orderRequest.getOrder().setCustomerName(String.format("%s %s", orderRequest.getCustomer().getSurName(), orderRequest.getCustomer().getName()));
            else
                orderRequest.getOrder().setCustomerName(orderRequest.getCustomer().getName());
            // The customer comment is appended after the order comment with one space, or becomes
            // the order comment when that is empty, so it is kept after the customer is dropped.
            if (StringUtils.isNotEmpty(orderRequest.getCustomer().getComment()))
                if (StringUtils.isNotEmpty(orderRequest.getOrder().getComment()))
                    orderRequest.getOrder().setComment(String.format("%s %s", orderRequest.getOrder().getComment(), orderRequest.getCustomer().getComment()));
                else
                    orderRequest.getOrder().setComment(orderRequest.getCustomer().getComment());

            // With the customer gone, convert skips customer conversion and builds the guest name
            // from the order's customer name set above.
            orderRequest.setCustomer(null);
        }
    }

    /**
     * Attaches each payment item's organization details to a customer, trying matches in a fixed
     * order: same customer id, then same organization code, then same accounting reason code,
     * among the order customer and customers already produced in this loop. When nothing matches,
     * a customer is found or created from the details and added to both lists, so a later payment
     * item with the same details reuses it instead of producing a duplicate.
     */
    @NotNull
    private List<CustomerDto> convertCounteragentInfoToCustomersDto(@NotNull DeliveryOrderDto deliveryOrderDto){
        List<CustomerDto> customers = Lists.newArrayList();
        List<CustomerDto> allDeliveryCustomers = Lists.newArrayList();
        // Seeding the candidates with the order customer lets organization details that match it
        // update that DTO instead of producing a separate customer.
        if (deliveryOrderDto.getCustomer() != null) {
            allDeliveryCustomers.add(deliveryOrderDto.getCustomer());
        }

        // Payment items without organization details are passed over.
        for (DeliveryPaymentItemDto paymentItem : deliveryOrderDto.getPaymentItems()) {
            OrganizationDetailsInfoDto organizationDetailsInfo = paymentItem.getOrganizationDetailsInfo();
            if (organizationDetailsInfo != null) {
                // First rule, an exact customer id match; Objects.equals also treats two null ids
                // as equal.
                Optional<CustomerDto> findCustomerDto = allDeliveryCustomers.stream().filter(
                        c -> Objects.equals(c.getCustomerId(), paymentItem.getOrganizationDetailsInfo().getCustomerId())).findFirst();
                if (findCustomerDto.isPresent()) {
                    findCustomerDto.get().setCounteragentInfo(paymentItem.getOrganizationDetailsInfo());
                    organizationDetailsInfo.setCustomerId(findCustomerDto.get().getCustomerId());
                    continue;
                }

                // The code rule runs only when the details carry a code; candidates without
                // counteragent info or without a code are skipped.
                if (organizationDetailsInfo.getCode() != null) {
                    findCustomerDto = allDeliveryCustomers.stream().filter(
                            c -> c.getCounteragentInfo() != null && c.getCounteragentInfo().getCode() != null
                                    && Objects.equals(c.getCounteragentInfo().getCode(), organizationDetailsInfo.getCode())).findFirst();
                    if (findCustomerDto.isPresent()) {
                        findCustomerDto.get().setCounteragentInfo(paymentItem.getOrganizationDetailsInfo());
                        // After a code or reason-code match the details take the matched
                        // customer's id, so details and customer point at each other.
                        organizationDetailsInfo.setCustomerId(findCustomerDto.get().getCustomerId());
                        continue;
                    }
                }

                // The accounting reason code rule is tried only when there was no code or the code
                // match failed.
                if (organizationDetailsInfo.getAccountingReasonCode() != null) {
                    findCustomerDto = allDeliveryCustomers.stream().filter(
                            c -> c.getCounteragentInfo() != null && c.getCounteragentInfo().getAccountingReasonCode() != null
                                    && Objects.equals(c.getCounteragentInfo().getAccountingReasonCode(), organizationDetailsInfo.getAccountingReasonCode()))
                            .findFirst();
                    if (findCustomerDto.isPresent()) {
                        findCustomerDto.get().setCounteragentInfo(paymentItem.getOrganizationDetailsInfo());
                        organizationDetailsInfo.setCustomerId(findCustomerDto.get().getCustomerId());
                        continue;
                    }
                }

                // No candidate matched: search the database or build a new customer, and add it to
                // the candidates so later payment items can match it.
                CustomerDto customer = convertCounteragentInfoToCustomerDto(organizationDetailsInfo);
                customers.add(customer);
                allDeliveryCustomers.add(customer);
            }
        }

        return customers;
    }

    /**
     * Searches for a stored customer by the details' customer id, name and the details themselves,
     * with the counteragent search type. A found customer is converted and renamed to the trimmed
     * organization name when that name is non-empty; otherwise a new DTO is created with the
     * details' id, which needs a non-empty name and fails with code 103. Either way the details
     * become the customer's counteragent info and take its id.
     */
    @NotNull
    private CustomerDto convertCounteragentInfoToCustomerDto(
            @NotNull OrganizationDetailsInfoDto organizationDetailsInfo) {

        // getCustomerId on the details must be non-null here, since toUUID is called on it
        // directly.
        Customer existingCustomer = customerSearcher.searchCustomer(null,
                organizationDetailsInfo.getCustomerId().toUUID(), organizationDetailsInfo.getName(),
                null, null, null, false, organizationDetailsInfo,
                CustomerSearcherType.CUSTOMERS_COUNTERAGENT, null);
        if (existingCustomer != null && existingCustomer.getCounteragentInfo() != null) {
            LOG.info(String.format(
                    "JMS: Process external order / check order creation, customer with organization details found, " +
                            "id: %s, name: %s, counteragentInfo: %s", existingCustomer.getId(),
                    existingCustomer.getName(), existingCustomer.getCounteragentInfo()));
        }

        CustomerDto customerDto = existingCustomer == null ? null :
                CustomerConverter.createCustomerDto(existingCustomer);

        // getName must be non-null; trimming turns a whitespace-only name into an empty one, which
        // counts as missing.
        String customerName = organizationDetailsInfo.getName().trim();
        if (customerDto == null) {
            if(customerName.isEmpty()){
                throw new IikoBizRequestProcessException("Customer name is empty", "103",
                        LocalizationUtil.getMessage(RestoServerErrors.CustomerNameIsEmptyException));
            }
            customerDto = new CustomerDto(organizationDetailsInfo.getCustomerId(), customerName);
        } else if (StringUtils.isNotEmpty(customerName)) {
            customerDto.setCustomerName(customerName);
        }

        customerDto.setCounteragentInfo(organizationDetailsInfo);
        organizationDetailsInfo.setCustomerId(customerDto.getCustomerId());

        return customerDto;
    }

    /**
     * Merges the request customer into a stored customer when the searcher finds one, otherwise
     * into a new DTO keyed by the request customer's id. Request values replace stored ones only
     * when present: name, surname, parseable birthday, specified gender, non-empty comment. The
     * request phone becomes main, the order phone is added as a secondary phone if new, and a
     * non-blank email not yet stored is added as the main email.
     */
    @NotNull
    private CustomerDto convert(@NotNull resto.customer.CustomerDto customer, @Nullable String orderPhone) {
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
        // The search result cap is taken from properties only when that option is enabled;
        // otherwise null is passed to the searcher.
        Integer searchCustomersMaxResults = restoProperties.isEnableCreateDeliverySearchCustomersMaxResults() ?
                                            restoProperties.getCreateDeliverySearchCustomersMaxResults() : null;
        Customer existingCustomer = customerSearcher.searchCustomer(customer, CustomerSearcherType.ORDER_REQUEST, searchCustomersMaxResults);

        if (existingCustomer != null) {
            LOG.info(String.format("JMS: Process external order / check order creation, customer found, id: %s, name: %s",
                    existingCustomer.getId(), existingCustomer.getName()));
        }

        CustomerDto customerDto = existingCustomer == null ? null :
                CustomerConverter.createCustomerDto(existingCustomer);

        String customerName = customer.getName().trim();
        if (customerDto == null) {
            // A new customer must have a name; a stored customer may keep its stored name when the
            // request name is blank.
            if(customerName.isEmpty()){
            throw new IikoBizRequestProcessException("Customer name is empty", "103",
                    LocalizationUtil.getMessage(RestoServerErrors.CustomerNameIsEmptyException));
            }
            // The id comes from the request customer, which preprocessOrderRequest made non-null.
            customerDto = new CustomerDto(Guid.fromUUID(customer.getId()), customerName);
        }

        // For a stored customer this replaces the stored name with the request's non-empty name.
        if (StringUtils.isNotEmpty(customerName)) {
            customerDto.setCustomerName(customerName);
        }

        if (StringUtils.isNotEmpty(customer.getSurName())) {
            customerDto.setCustomerSurname(customer.getSurName());
        }

        if (StringUtils.isNotEmpty(customer.getBirthday())) {
            // The birthday is expected as day.month.four-digit year; text that does not parse
            // leaves the birthdate unchanged instead of failing the request.
            Date birthday = DateUtils.parse(customer.getBirthday(), "dd.MM.yyyy", null);
            if (birthday != null)
                customerDto.setBirthdate(birthday);
        }

        // NOT_SPECIFIED leaves the stored gender as it is.
        if (customer.getSex() != Gender.NOT_SPECIFIED) {
            customerDto.setGender(customer.getSex());
        }

        // The phone must be non-null here; it was normalized during preprocessing.
        String phone = customer.getPhone().trim();

        // Every stored phone loses the main flag first, so after the branch below only entries
        // equal to the request phone are main.
        for (resto.frontDelivery.dto.customer.CustomerPhoneDto currPhone : customerDto.getPhones()) {
            currPhone.setMain(false);
        }

        // Phones are compared ignoring case; a phone already stored is re-flagged as main instead
        // of being added twice.
        if (!isPhoneExist(customerDto.getPhones(), phone)) {
            addCustomerPhoneDto(customerDto, phone, "", true);
        } else {
            for (resto.frontDelivery.dto.customer.CustomerPhoneDto customerPhoneDto : customerDto.getPhones()) {
                if(phone.equalsIgnoreCase(customerPhoneDto.getPhoneNumber()))
                    customerPhoneDto.setMain(true);
            }

        }

        // Example: customer phone A and order phone B add B as a non-main phone unless B is
        // already stored; when B equals A nothing is added. This equality is case-sensitive, while
        // isPhoneExist ignores case.
        if (orderPhone != null && !phone.equals(orderPhone) && !isPhoneExist(customerDto.getPhones(), orderPhone)) {
            addCustomerPhoneDto(customerDto, orderPhone, "", false);
        }

        // isNoneBlank rejects null, empty and whitespace-only emails; an email already stored with
        // the exact same text is not added again.
        if (StringUtils.isNoneBlank(customer.getEmail()) &&
                !customerDto.getEmails().stream().anyMatch(e -> e.getEmail().equals(customer.getEmail()))) {

            // addCustomerEmailDto makes the new email main and demotes every stored email.
            addCustomerEmailDto(customerDto, customer.getEmail(), "");
        }

        // Overwritten from the request in every case, unlike the optional fields above.
        customerDto.setReceivesNotifications(customer.isShouldReceivePromoActionsInfo());

        String customerComment = customer.getComment();
        if (StringUtils.isNotEmpty(customerComment)) {
            customerDto.setCustomerComment(customerComment.trim());
        }

        return customerDto;
    }

    /**
     * Adding a main phone first clears the main flag on every stored phone; a non-main phone
     * leaves the flags as they are. The DTO's phone list is changed directly.
     */
    private static void addCustomerPhoneDto(
            @NotNull CustomerDto customerDto,
            @NotNull String phone,
            @Nullable String comment,
            boolean isMain) {
        if(isMain){
            for (resto.frontDelivery.dto.customer.CustomerPhoneDto customerPhoneDto : customerDto.getPhones()) {
                customerPhoneDto.setMain(false);
            }
        }
        customerDto.getPhones().add(new resto.frontDelivery.dto.customer.CustomerPhoneDto(phone, comment, isMain));
    }

    /**
     * Always adds the email as main and clears the flag on every other email, so the most recently
     * added email is the main one.
     */
    private static void addCustomerEmailDto(
            @NotNull CustomerDto customerDto,
            @NotNull String email,
            @Nullable String comment) {
        for (CustomerEmailDto emailDto : customerDto.getEmails()) {
            emailDto.setMain(false);
        }

        customerDto.getEmails().add(new CustomerEmailDto(email, comment, true));
    }

    /**
     * Null entries never match; each non-null entry must have a non-null phone number, since
     * equalsIgnoreCase is called on it.
     */
    private static boolean isPhoneExist(Iterable<resto.frontDelivery.dto.customer.CustomerPhoneDto> phones, final String phone) {
        return Iterables.any(phones, new Predicate<resto.frontDelivery.dto.customer.CustomerPhoneDto>() {
            @Override
            public boolean apply(@Nullable resto.frontDelivery.dto.customer.CustomerPhoneDto customerPhone) {
                return customerPhone != null && customerPhone.getPhoneNumber().equalsIgnoreCase(phone);
            }
        });
    }

    /**
     * Works like addCustomerPhoneDto: a main address demotes every stored address before being
     * appended.
     */
    private static void addCustomerAddressDto(
            @NotNull CustomerDto customerDto,
            @NotNull AddressDto customerAddressDto) {

        if(customerAddressDto.isMain()) {
            for (AddressDto addressDto : customerDto.getAddresses()) {
                addressDto.setMain(false);
            }
        }
        customerDto.getAddresses().add(customerAddressDto);
    }

    /**
     * Builds the delivery order in a fixed sequence: marketing source, ids and status, one guest,
     * persons, customer and contact, order type, address, combos, manual conditions, delivery
     * date, items, payments, discounts, sum and the remaining fields. The delivery date must be
     * settled before items, because item and modifier prices are looked up for that date. Items
     * must exist before discounts and the sum, because both are computed from them.
     */
    @NotNull
    private DeliveryOrderDto convert(@NotNull OrderRequest orderRequest, @Nullable CustomerDto customerDto, @NotNull String sourceKey) {
        Order order = orderRequest.getOrder();

        DeliveryOrderDto deliveryOrderDto = new DeliveryOrderDto();
        // A non-empty source key in the request overrides the caller's key for the marketing
        // lookup, street creation and the stored source key.
        if (orderRequest.getSourceKey() != null && !orderRequest.getSourceKey().isEmpty()) {
            sourceKey = orderRequest.getSourceKey();
        }

        // convertMarketingSource may throw when the request names a marketing source id that does
        // not exist.
        deliveryOrderDto.setMarketingSource(convertMarketingSource(sourceKey, order.getMarketingSource(),
                order.getMarketingSourceId()));

        // if marketingSource is not set in order, set it from CustomerDto
        if (deliveryOrderDto.getMarketingSource() == null && customerDto != null &&
                customerDto.getMarketingSource() != null) {

            deliveryOrderDto.setMarketingSource(customerDto.getMarketingSource());
        }

        // The terminal is optional; item pricing receives null when the request names none.
        DeliveryTerminal terminal = orderRequest.getDeliveryTerminalId() != null ?
                deliveryTerminalDao.getDeliveryTerminalById(Guid.parseUUID(orderRequest.getDeliveryTerminalId())) :
                null;

        deliveryOrderDto.setDeliveryId(Guid.fromUUID(order.getId()));
        // Set unconditionally: every order converted here starts unconfirmed.
        deliveryOrderDto.setDeliveryStatus(DeliveryStatusDto.UNCONFIRMED);

        final DeliverySettings deliverySettings = CafeSetup.getCafe().getDeliverySettings();
        // Only the random option sets a number here; with any other option the delivery number is
        // left unset by this converter.
        if (deliverySettings.getDeliveryNumberGenerationOption() == DeliveryNumberGenerationOption.RANDOM) {
            deliveryOrderDto.setDeliveryNumber(Integer.toString(RANDOM.nextInt(MAX_DELIVERY_NUMBER)));
        }

        // One guest is created, and every converted item and combo is attached to it.
        Guid guestId = Guid.next();
        // Example: surname S and name N give "S N"; a null surname becomes empty and the outer
        // trim removes the leading space, giving "N". Without a customer, the order's customer
        // name is used, which preprocessing may have set.
        String customerName = customerDto != null ?
                StringUtils.trim(String.format("%s %s",
                        StringUtils.trimToEmpty(customerDto.getCustomerSurname()),
                        customerDto.getCustomerName()))
                : orderRequest.getOrder().getCustomerName();

        // A null or empty name falls back to the localized guest-number format with number 1.
        String guestName = customerName == null || customerName.isEmpty()
                ? LocalizationUtil.getMessage(RestoServerResources.GuestNumFormat, 1)
                : customerName;

        deliveryOrderDto.getDeliveryGuestItems().add(new DeliveryOrderGuestDto(guestId, guestName));
        deliveryOrderDto.setCustomerName(customerName);

        // Negative counts are rejected, zero becomes one, and any positive count is kept.
        if(order.getPersonsCount() < 0) {
            throw new IikoBizRequestProcessException("Persons number should be positive.");
        }

        if (order.getPersonsCount() == 0) {
            deliveryOrderDto.setPersonsCount(1);
        } else {
            deliveryOrderDto.setPersonsCount(order.getPersonsCount());
        }

        deliveryOrderDto.setCustomer(customerDto);
        deliveryOrderDto.setPhoneNumber(order.getPhone());
        // The email comes from the request customer, so it is null for a request whose customer
        // was dropped.
        deliveryOrderDto.setEmailAddress(orderRequest.getCustomer() != null ?
                orderRequest.getCustomer().getEmail() : null);

        deliveryOrderDto.setSelfService(order.isSelfService());
        Guid orderTypeIdAsGuid = order.getOrderTypeId() == null ? null : Guid.fromUUID(order.getOrderTypeId());
        // The order type is resolved for both modes; calculateOrderType checks that it agrees with
        // the self-service flag.
        deliveryOrderDto.setOrderType(calculateOrderType(orderTypeIdAsGuid, order.isSelfService()));

        // Only courier orders get an address, and its converted form is also offered to the
        // customer's address list.
        if (!order.isSelfService()) {
            DeliveryAddressDto deliveryAddressDto = convert(order.getAddress(), deliveryOrderDto, sourceKey);
            deliveryOrderDto.setAddress(deliveryAddressDto);

            // The copy is marked main. contains relies on AddressDto equality, so an identical
            // stored address is not added again, and addresses on the placeholder street or with
            // house "0" are not saved to the customer.
            AddressDto customerAddressDto = convertDeliveryAddressDtoToAddressDto(deliveryAddressDto, true);
            if (deliveryOrderDto.getCustomer() != null
                    && !deliveryOrderDto.getCustomer().getAddresses().contains(customerAddressDto) && addressIsValid(customerAddressDto)) {
                addCustomerAddressDto(deliveryOrderDto.getCustomer(), customerAddressDto);
            }
        }

        // Combos are optional and linked to the same single guest.
        if (order.getOrderCombos() != null) {
            for (OrderCombo orderCombo : order.getOrderCombos()) {
                DeliveryOrderComboDto orderComboDto = convert(orderCombo, guestId);
                deliveryOrderDto.getDeliveryComboItems().add(orderComboDto);
            }
        }

        // Manual condition UUIDs are converted to Guids, keeping their order.
        if (order.getApplicableManualConditions() != null) {
            List<Guid> applicableManualConditionsGuids = order.getApplicableManualConditions()
                    .stream()
                    .map(Guid::fromUUID)
                    .collect(Collectors.toCollection(LinkedList::new));
            deliveryOrderDto.getAppliedManualConditions().addAll(applicableManualConditionsGuids);
        }

        // An explicit date is kept and flagged as chosen manually; otherwise the restrictions
        // service computes one, possibly using the request's terminal.
        if(order.getDate() != null){
            deliveryOrderDto.setDeliveryDate(order.getDate());
            deliveryOrderDto.setDeliveryDateSelectedManuallyForExternalOrder(true);
        } else {
            correctDeliveryDate(deliveryOrderDto, orderRequest.getDeliveryTerminalId());
        }

        // rank numbers items 0, 1, 2 and so on in request order; getItems must be non-null.
        int rank = 0;
        for (OrderItem orderItem : order.getItems()) {
            DeliveryOrderItemDto orderItemDto = convert(orderItem, terminal, deliveryOrderDto.getDeliveryDate());
            orderItemDto.setGuestId(guestId);
            orderItemDto.setRank(rank++);
            deliveryOrderDto.getDeliveryOrderItems().add(orderItemDto);
        }

        // Whether the request brought payments decides below whether a cash item for the whole sum
        // is added.
        boolean existExternalPaymentItems = order.getPaymentItems() != null && !order.getPaymentItems().isEmpty();
        if (existExternalPaymentItems) {
            for (DeliveryPaymentItem iikoBizPaymentItemDto : order.getPaymentItems()) {
                // Each request payment is validated and converted by its type; any failure rejects
                // the whole order.
                DeliveryPaymentItemDto frontPaymentItemDto = convert(iikoBizPaymentItemDto);
                deliveryOrderDto.getPaymentItems().add(frontPaymentItemDto);
            }
        }

        // Discounts are computed from the items already added; the helper produces at most one.
        List<DeliveryDiscountDto> deliveryDiscountData = createDeliveryDiscountDtoDataIfNeeded(order, deliveryOrderDto,
                deliveryDiscountDao, entityManager);

        // The sum covers item sums and their modifier sums only.
        BigDecimal sum = calculateSum(deliveryOrderDto);

        for (DeliveryDiscountDto discountDto : deliveryDiscountData) {
            deliveryOrderDto.getDiscounts().add(discountDto);
            // Each discount lowers the sum, clamped at zero: a sum of 500 with a discount of 600
            // gives 0, not -100. A null discount counts as zero.
            sum = sum.subtract(DecimalUtils.guardNulls(discountDto.getDiscountOrIncreaseSum())).max(BigDecimal.ZERO);
        }

        // Without request payments, one cash item for the discounted sum is added, but only when
        // the predefined cash payment type exists; otherwise the order keeps no payment items.
        if (!existExternalPaymentItems) {
            CashPaymentType cashPaymentType =
                    entityManager.get(CashPaymentType.class, PredefinedGuids.PAYMENT_TYPE_CASH.getId());
            if (cashPaymentType != null) {
                PaymentTypeDto paymentTypeDto = new PaymentTypeDto(cashPaymentType.getId(), cashPaymentType.getName());
                // By the argument order of the cash constructor used in
                // convert(DeliveryPaymentItem), this fallback item is preliminary and not
                // external, whereas request payments are external and not preliminary.
                CashDeliveryPaymentItemDto cash = new CashDeliveryPaymentItemDto(Guid.next(), paymentTypeDto, sum,
                        false, true, false, false, false, null, null, null);
                deliveryOrderDto.getPaymentItems().add(cash);
            }
        }

        // The stored order sum is the total after discounts.
        deliveryOrderDto.setOrderSum(sum);
        deliveryOrderDto.setComment(order.getComment());

        // A null or empty conception code gives no conception; an unknown code fails the request.
        deliveryOrderDto.setConception(convert(order.getConception()));

        deliveryOrderDto.setSourceKey(sourceKey);

        deliveryOrderDto.setIikoCard5Coupon(orderRequest.getCoupon());

        deliveryOrderDto.setCustomApiData(orderRequest.getCustomData());


        deliveryOrderDto.setReferrerId(orderRequest.getReferrerId() != null
                ? Guid.fromUUID(orderRequest.getReferrerId())
                : null);

        return deliveryOrderDto;
    }

    /**
     * Loads the terminal only when the request names one and lets the restrictions service set the
     * date on the DTO; the third argument is null for every call made here.
     */
    private void correctDeliveryDate(@NotNull DeliveryOrderDto deliveryOrderDto,
                                     @Nullable UUID predefinedDeliveryTerminalId) {
        DeliveryTerminal predefinedDeliveryTerminal = null;
        if (predefinedDeliveryTerminalId != null) {
            Guid deliveryTerminalId = Guid.parseUUID(predefinedDeliveryTerminalId);
            predefinedDeliveryTerminal = deliveryTerminalDao.getDeliveryTerminalById(deliveryTerminalId);
        }

        deliveryRestrictionsService.correctExternalDeliveryDate(deliveryOrderDto, predefinedDeliveryTerminal, null);
    }

    /**
     * A null or Guid.EMPTY id selects the default type for the mode. Otherwise the type must exist
     * (code 170) and its service type must match the mode: self-service needs DELIVERY_PICKUP and
     * courier delivery needs DELIVERY_BY_COURIER (code 171). Example: a DELIVERY_PICKUP type
     * requested with isSelfService false is rejected.
     */
    private OrderTypeDto calculateOrderType(@Nullable Guid orderTypeId, boolean isSelfService) {
        OrderType orderType;
        if (orderTypeId == null || Guid.EMPTY.equals(orderTypeId)) {
            orderType = DeliveryOrderConverter.getDefaultOrderType(isSelfService);
        } else {
            orderType = entityManager.get(OrderType.class, orderTypeId);
            if (orderType == null) {
                throw new IikoBizRequestProcessException(String.format("OrderType not found: %s", orderTypeId.toString()), "170",
                        LocalizationUtil.getMessage(RestoServerErrors.OrderTypeNotFound));
            }
            OrderServiceType orderServiceType = orderType.getOrderServiceType();
            if ((isSelfService && orderServiceType != OrderServiceType.DELIVERY_PICKUP)
                    || (!isSelfService && orderServiceType != OrderServiceType.DELIVERY_BY_COURIER)) {
                throw new IikoBizRequestProcessException(
                        String.format("OrderType's service type doesn't match requested self service mode: " +
                                        "orderType %s (%s) has OrderServiceType %s, while requested isSelfService mode is %s.",
                                orderType.getId(), orderType.getName(), orderType.getOrderServiceType(), isSelfService), "171",
                        LocalizationUtil.getMessage(RestoServerErrors.OrderServiceTypeDoesNotMatchSelfServiceMode));
            }
        }
        return DeliveryOrderConverter.convertOrderType(orderType);
    }


    /**
     * Copies the combo's id, name, amount, price, source id and program id, and ties the combo to
     * the given guest.
     */
    private DeliveryOrderComboDto convert(@NotNull OrderCombo orderCombo,
                                                 @NotNull Guid guestId) {

        return new DeliveryOrderComboDto(Guid.fromUUID(orderCombo.getId()), orderCombo.getName(),
                orderCombo.getAmount(), orderCombo.getPrice(), Guid.fromUUID(orderCombo.getSourceId()),
                Guid.fromUUID(orderCombo.getProgramId()), guestId);
    }

    /**
     * Resolves the payment type, validates it, then dispatches to a builder for its kind.
     * Resolution uses the id when present, else the code. Code 127 rejects types not creatable
     * externally and card types bound to a payment system. Internal-only types may not be
     * processed externally, external-only types must be, and external fiscalization requires
     * external processing. Every item built here is marked external and not preliminary.
     */
    private DeliveryPaymentItemDto convert(DeliveryPaymentItem paymentItem) {
        boolean isPrepay = false;
        boolean isPreliminary = false;
        boolean isExternal = true;

        PaymentType paymentType = null;
        resto.iikonet.rmsSettings.paymentTypes.PaymentType iikoBizPaymentTypeDto = paymentItem.getPaymentType();

        // Without an id the code is required; both missing is an error.
        if (iikoBizPaymentTypeDto.getId() == null)
        {
            if (iikoBizPaymentTypeDto.getCode() == null)
            {
                throw new IikoBizRequestProcessException("Both id and code are null for payment type passed.");
            }

            // The code is compared ignoring case against every payment type returned by getAll, in
            // that order.
            for (PaymentType ptype : entityManager.getAll(PaymentType.class))
            {
                if (iikoBizPaymentTypeDto.getCode().equalsIgnoreCase(ptype.getCode()))
                {
                    // A code match on an external API type counts only when non-deleted settings
                    // name it as their discount type. With no such settings the scan moves on to
                    // the next type; with more than one, Iterables.getOnlyElement throws
                    // IllegalArgumentException.
                    if (ptype instanceof ExternalApiPaymentType) {
                        List<IikoCard5Settings> existingSettings = entityManager.getAllNotDeletedCopy(IikoCard5Settings.class).stream()
                                .filter(cs -> com.google.common.base.Objects.equal(cs.getRelatedTypeForDiscount(), ptype))
                                .collect(Collectors.toList());
                        IikoCard5Settings settings = Iterables.getOnlyElement(existingSettings, null);
                        if (settings == null) {
                            continue;
                        }
                    }
                    // The first acceptable match wins; later types with the same code are ignored.
                    paymentType = ptype;
                    break;
                }
            }

            if (paymentType == null)
            {
                throw new IikoBizRequestProcessException(String.format("Payment type with code %s was not found.", iikoBizPaymentTypeDto.getCode()));
            }
        }
        else
        {
            // With an id present the code is ignored entirely.
            Guid paymentTypeId = Guid.fromUUID(iikoBizPaymentTypeDto.getId());
            paymentType = entityManager.get(PaymentType.class, paymentTypeId);

            if (paymentType == null)
            {
                throw new IikoBizRequestProcessException(String.format("Payment type with id %s was not found.", paymentTypeId));
            }
        }

        // This check applies to the configured type itself, before it is reduced to its base type
        // below.
        if (!paymentType.isCanBeCreatedExternallyFromBiz()) {
            String message = String.format("Payment item with payment type %s (id %s) can not be created externally.",
                    paymentType.getName(), paymentType.getId());
            String description = String.format(LocalizationUtil.getMessage(
                    RestoServerErrors.PaymentTypeCanNotBeUsedAsExternal), paymentType.getName());
            throw new IikoBizRequestProcessException(message, "127", description);
        }

        // IikoCard51PaymentType is exempt here; any other non-cash card type tied to a payment
        // system is refused with code 127.
        if (paymentType.getPaymentGroup() == PaymentGroup.CARD && paymentType instanceof NonCashPaymentType &&
                !(paymentType instanceof IikoCard51PaymentType)) {
            NonCashPaymentType nonCashPaymentType = (NonCashPaymentType)paymentType;
            if (nonCashPaymentType.getPaymentSystem() != null) {
                String message = String.format("Payment item with payment type %s (id %s) (payment system %s) can not be created externally.",
                        paymentType.getName(), paymentType.getId(), nonCashPaymentType.getPaymentSystemName());
                String description = String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.NonCashPaymentTypeCanNotBeUsedAsExternal), paymentType.getName(),
                        nonCashPaymentType.getPaymentSystemName());
                throw new IikoBizRequestProcessException(message, "127", description);
            }
        }

        // Together with the next check this makes the item's processedExternally flag agree with
        // the type's processing mode; other processing modes accept either value.
        if (paymentType.getPaymentProcessingType() == PaymentProcessingType.INTERNAL &&
                paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException(String.format("Payment items with payment type %s (id %s) can not be processed or " +
                            "fiscalized externally (Payment type only for internal processing).",
                    paymentType.getName(), paymentType.getId()));
        }

        if (paymentType.getPaymentProcessingType() == PaymentProcessingType.EXTERNAL &&
                !paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException(String.format("Payment items with payment type %s (id %s) " +
                            "must be processed externally (Payment type only for external processing).",
                    paymentType.getName(), paymentType.getId()));
        }

        // Example: fiscalized externally but processed internally is refused whatever the payment
        // type.
        if (paymentItem.isFiscalizedExternally() && !paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException("Fiscalized externally payment items must be processed externally");
        }

        PaymentTypeDto paymentTypeDto = new PaymentTypeDto(paymentType.getId(), paymentType.getName());

        // Cheque and organization details are converted before dispatch so they are carried into
        // whichever DTO is built.
        ChequeAdditionalInfoDto chequeAdditionalInfoDto = paymentItem.getChequeAdditionalInfo() != null ? convert(paymentItem.getChequeAdditionalInfo()) : null;
        OrganizationDetailsInfoDto organizationDetailsInfoDto = paymentItem.getOrganizationDetailsInfo() != null ? convert(paymentItem.getOrganizationDetailsInfo()) : null;

        // The checks above used the configured type, but dispatch below goes by its base type,
        // while paymentTypeDto still carries the configured type's id and name.
        if (paymentType instanceof ConfigurablePaymentType) {
            paymentType = ((ConfigurablePaymentType) paymentType).getBasePaymentType();
        }

        // Cash items must be neither processed nor fiscalized externally.
        if (paymentType instanceof CashPaymentType) {
            if (paymentItem.isProcessedExternally()) {
                throw new IikoBizRequestProcessException("External cash payment can not be processed externally.");
            }
            if (paymentItem.isFiscalizedExternally()) {
                throw new IikoBizRequestProcessException("External cash payment can not be fiscalized externally.");
            }

            return new CashDeliveryPaymentItemDto(Guid.next(), paymentTypeDto, paymentItem.getSum(), isPrepay,
                    isPreliminary, isExternal, false, paymentItem.isFiscalizedExternally(), paymentItem.getAdditionalData(),
                    chequeAdditionalInfoDto, organizationDetailsInfoDto);
        } else if (paymentType instanceof NonCashPaymentType &&
                com.google.common.base.Objects.equal(((NonCashPaymentType) paymentType).getPaymentSystem(), DbSetupImpl.getIikoNetPaymentSystem())) {

            // Branch order matters: this test runs before the IikoCard51 and generic card tests,
            // so a type satisfying several is handled by the first one that matches.
            return convertIikoNetPaymentItem(paymentItem, paymentTypeDto, isPreliminary, isExternal,
                    chequeAdditionalInfoDto, organizationDetailsInfoDto);
        }

        else if (paymentType instanceof IikoCard51PaymentType) {
            // Tested before the generic card branch, so such types never fall into it.
            return convertIikoCard51PaymentItem(paymentItem, paymentTypeDto, isPreliminary, isExternal,
                    chequeAdditionalInfoDto, organizationDetailsInfoDto);
        }
        else if (paymentType instanceof  NonCashPaymentType && paymentType.getPaymentGroup() == PaymentGroup.CARD) {
            // Other card payment types

            return new CardDeliveryPaymentItemDto(Guid.next(), paymentTypeDto, paymentItem.getSum(),
                    isPrepay, isPreliminary, isExternal, paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(), "", paymentItem.getAdditionalData(), chequeAdditionalInfoDto,
                    organizationDetailsInfoDto);
        }
        else if (paymentType instanceof ExternalApiPaymentType &&
                com.google.common.base.Objects.equal(((ExternalApiPaymentType)paymentType).getPaymentSystem(), DbSetupImpl.getIikoCard5PaymentSystem())) {

            // External API types are accepted only when bound to the payment system returned by
            // getIikoCard5PaymentSystem.
            return convertIikoCard5PaymentItem(paymentItem, paymentTypeDto, isPreliminary, isExternal,
                    chequeAdditionalInfoDto, organizationDetailsInfoDto);
        }
        else
        {
            // Any other base type is rejected.
            throw new IikoBizRequestProcessException(String.format("Not supported payment type %s (code %s).",
                    paymentType.getName(), paymentType.getCode()));
        }
    }

    @NotNull
    private ChequeAdditionalInfoDto convert(@NotNull ChequeAdditionalInfo chequeAdditionalInfo) {
        // Field-for-field copy of the receipt flag, phone, email and settlement place.
        return new ChequeAdditionalInfoDto(
                chequeAdditionalInfo.isNeedReceipt(),
                chequeAdditionalInfo.getPhone(),
                chequeAdditionalInfo.getEmail(),
                chequeAdditionalInfo.getSettlementPlace());
    }

    @NotNull
    private OrganizationDetailsInfoDto convert(@NotNull OrganizationDetailsInfo organizationDetailsInfo) {
        // The customer id is turned into a Guid with parseUUID; the other fields are copied as
        // given.
        return new OrganizationDetailsInfoDto(
                Guid.parseUUID(organizationDetailsInfo.getCustomerId()),
                organizationDetailsInfo.getName(),
                organizationDetailsInfo.getCode(),
                organizationDetailsInfo.getAccountingReasonCode(),
                organizationDetailsInfo.getAddress());
    }

    /**
     * Requires internal processing and fiscalization, non-empty additional data that Gson parses
     * into IikoNetPaymentInfo, a non-empty external id, and a discount sum no greater than the
     * item sum. Codes: 130 unparsable, 131 missing external id, 132 discount above sum. Example:
     * sum 300 with discount 350 fails, discount 300 passes. The external id fills both id
     * arguments of the DTO.
     */
    private static DeliveryPaymentItemDto convertIikoNetPaymentItem(@NotNull DeliveryPaymentItem paymentItem,
                                                                      @NotNull PaymentTypeDto paymentTypeDto,
                                                                      boolean isPreliminary, boolean isExternal,
                                                                      @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                      @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {

        if (paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException("IikoNet payment can not be processed externally");
        }
        if (paymentItem.isFiscalizedExternally()) {
            throw new IikoBizRequestProcessException("IikoNet payment can not be fiscalized externally");
        }

        if (paymentItem.getAdditionalData() == null || paymentItem.getAdditionalData().isEmpty()) {
            throw new IikoBizRequestProcessException("Additional data passed for iikoNet payment is empty.");
        }

        IikoNetPaymentInfo iikoNetPaymentInfo;
        // Any parse failure is logged with the raw data and rethrown as a request error with code
        // 130.
        Gson gson = new GsonBuilder().create();
        try
        {
            iikoNetPaymentInfo = gson.fromJson(paymentItem.getAdditionalData(), IikoNetPaymentInfo.class);
        }
        catch (Exception e)
        {
            LOG.info(String.format("Additional data passed for iikoNet payment (%s) can not be parsed.", paymentItem.getAdditionalData()), e);

            throw new IikoBizRequestProcessException(String.format("Additional data passed for iikoNet payment (%s) can not be parsed.", paymentItem.getAdditionalData()),
                    "130", LocalizationUtil.getMessage(RestoServerErrors.IikoNetPaymentAdditionalDataCanNotBeParsed, BrandInfo.PLAZIUS));
        }

        if (Strings.isNullOrEmpty(iikoNetPaymentInfo.getExternalId())) {
            throw new IikoBizRequestProcessException("Additional data fields for IikoNet payment can not be empty.",
                    "131", LocalizationUtil.getMessage(RestoServerErrors.IikoNetPaymentExternalIdNotFound,
                    BrandInfo.PLAZIUS));
        }

        // The parsed data must contain a discount sum, since compareTo is called on it; a positive
        // result means the discount exceeds the item sum.
        if (iikoNetPaymentInfo.getDiscountSum().compareTo(paymentItem.getSum()) > 0) {
            throw new IikoBizRequestProcessException(
                    String.format("Can not create iiko.net payment with sum (%s) less than discount (%s).",
                            paymentItem.getSum().toPlainString(), iikoNetPaymentInfo.getDiscountSum().toPlainString()),
                    "132", LocalizationUtil.getMessage(
                    RestoServerErrors.IikoNetPaymentSumLessThanMarketingDiscount,
                    BrandInfo.PLAZIUS));
        }

        return new IikoNetDeliveryPaymentItemDto(Guid.next(), paymentTypeDto,
                paymentItem.getSum(),
                isPreliminary, isExternal, false, paymentItem.isFiscalizedExternally(), iikoNetPaymentInfo.getExternalId(),
                iikoNetPaymentInfo.getExternalIdType(), iikoNetPaymentInfo.getExternalId(), iikoNetPaymentInfo.getDiscountSum(),
                null, chequeAdditionalInfo, organizationDetailsInfo);
    }

    /**
     * Same checks as convertIikoNetPaymentItem with codes 135 to 137, then the parsed data is
     * turned into IikoCard5PaymentData and marshalled to XML with JAXB, failing with code 138. The
     * XML is passed to the DTO twice, in both custom-data positions.
     */
    private static DeliveryPaymentItemDto convertIikoCard5PaymentItem(@NotNull DeliveryPaymentItem paymentItem,
                                                                      @NotNull PaymentTypeDto paymentTypeDto,
                                                                      boolean isPreliminary, boolean isExternal,
                                                                      @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                      @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {

        if (paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException("IikoCard5 payment can not be processed externally");
        }
        if (paymentItem.isFiscalizedExternally()) {
            throw new IikoBizRequestProcessException("IikoCard5 payment can not be fiscalized externally");
        }

        if (paymentItem.getAdditionalData() == null || paymentItem.getAdditionalData().isEmpty()) {
            throw new IikoBizRequestProcessException("Additional data passed for iikoCard5 payment is empty.");
        }

        IikoCard5PaymentInfo iikoCard5PaymentInfo;
        Gson gson = new GsonBuilder().create();
        try
        {
            iikoCard5PaymentInfo = gson.fromJson(paymentItem.getAdditionalData(), IikoCard5PaymentInfo.class);
        }
        catch (Exception e)
        {
            LOG.info(String.format("Additional data passed for iikoCard5 payment (%s) can not be parsed.", paymentItem.getAdditionalData()), e);

            throw new IikoBizRequestProcessException(String.format("Additional data passed for iikoCard5 payment (%s) can not be parsed.", paymentItem.getAdditionalData()),
                    "135", LocalizationUtil.getMessage(RestoServerErrors.IikoCard5PaymentAdditionalDataCanNotBeParsed,
                    BrandInfo.LOYALTY_APP));
        }

        if (Strings.isNullOrEmpty(iikoCard5PaymentInfo.getExternalId())) {
            throw new IikoBizRequestProcessException("Additional data fields for iikoCard5 payment can not be empty.",
                    "136", LocalizationUtil.getMessage(RestoServerErrors.IikoCard5PaymentExternalIdNotFound, BrandInfo.LOYALTY_APP));
        }

        if (iikoCard5PaymentInfo.getDiscountSum().compareTo(paymentItem.getSum()) > 0) {
            throw new IikoBizRequestProcessException(
                    String.format("Can not create iikoCard5 payment with sum (%s) less than discount (%s).",
                            paymentItem.getSum().toPlainString(), iikoCard5PaymentInfo.getDiscountSum().toPlainString()),
                    "137", LocalizationUtil.getMessage(
                    RestoServerErrors.IikoCard5PaymentSumLessThanMarketingDiscount,
                    BrandInfo.LOYALTY_APP));
        }

        ArrayList<IikoCard5WalletPayment> walletPayments = Lists.newArrayList();
        // The part of the sum above the discount becomes one wallet payment with Guid.EMPTY as its
        // wallet id. Example: sum 500 with discount 200 gives one wallet payment of 300; a sum
        // equal to the discount gives none.
        if (paymentItem.getSum().compareTo(iikoCard5PaymentInfo.getDiscountSum()) > 0) {
            BigDecimal bonusPaymentSum = paymentItem.getSum().subtract(iikoCard5PaymentInfo.getDiscountSum());
            walletPayments.add(new IikoCard5WalletPayment(Guid.EMPTY, bonusPaymentSum));
        }

        // The authorization data carries the external id and its type; the discount sum and the
        // wallet payments, possibly none, follow.
        IikoCard5PaymentData paymentData = new IikoCard5PaymentData(
                new IikoCard5AuthorizationData(iikoCard5PaymentInfo.getExternalId(), iikoCard5PaymentInfo.getExternalIdType()),
                false,
                iikoCard5PaymentInfo.getDiscountSum(),
                walletPayments.toArray(new IikoCard5WalletPayment[walletPayments.size()]));

        StringWriter writer = new StringWriter();
        String customData;
        try
        {
            // A new JAXBContext is created on each call, and formatted output makes the XML
            // indented.
            JAXBContext jaxbContext = JAXBContext.newInstance(IikoCard5PaymentData.class);
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(paymentData, writer);
            customData = writer.toString();
        }
        catch (JAXBException e)
        {
            LOG.info("Can not create iikoCard5 payment item custom data.", e);
            throw new IikoBizRequestProcessException("Can not create iikoCard5 payment item custom data.", "138",
                    LocalizationUtil.getMessage(RestoServerErrors.IikoCard5PaymentCanNotCreateCustomData,
                    BrandInfo.LOYALTY_APP));
        }

        return new ExternalApiDeliveryPaymentItemDto(Guid.next(), paymentTypeDto,
                paymentItem.getSum(), false,
                isPreliminary, isExternal, false, paymentItem.isFiscalizedExternally(),
                customData, chequeAdditionalInfo, organizationDetailsInfo, customData);
    }

    /**
     * Same processing, fiscalization and empty-data checks, then Gson parsing (code 160) and a
     * non-empty credential (code 161). No discount comparison is made; the raw additional data is
     * stored as given, next to the credential and the converted search scope.
     */
    private static DeliveryPaymentItemDto convertIikoCard51PaymentItem(@NotNull DeliveryPaymentItem paymentItem,
                                                                       @NotNull PaymentTypeDto paymentTypeDto,
                                                                       boolean isPreliminary, boolean isExternal,
                                                                       @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                       @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        if (paymentItem.isProcessedExternally()) {
            throw new IikoBizRequestProcessException("IikoCard51 payment can not be processed externally.");
        }
        if (paymentItem.isFiscalizedExternally()) {
            throw new IikoBizRequestProcessException("IikoCard51 payment can not be fiscalized externally");
        }

        if (paymentItem.getAdditionalData() == null || paymentItem.getAdditionalData().isEmpty()) {
            throw new IikoBizRequestProcessException("Additional data passed for iikoCard51 payment is empty.");
        }

        IikoCard51PaymentInfo iikoCard51PaymentInfo;
        Gson gson = new GsonBuilder().create();
        try
        {
            iikoCard51PaymentInfo = gson.fromJson(paymentItem.getAdditionalData(), IikoCard51PaymentInfo.class);
        }
        catch (Exception e)
        {
            LOG.info(String.format("Additional data passed for iikoCard51 payment (%s) can not be parsed.", paymentItem.getAdditionalData()), e);

            throw new IikoBizRequestProcessException(String.format("Additional data passed for iikoCard51 payment (%s) can not be parsed.", paymentItem.getAdditionalData()),
                    "160", LocalizationUtil.getMessage(RestoServerErrors.IikoCard51PaymentAdditionalDataCanNotBeParsed,
                    BrandInfo.LOYALTY_APP));
        }

        if (Strings.isNullOrEmpty(iikoCard51PaymentInfo.getCredential())) {
            throw new IikoBizRequestProcessException("Additional data fields for IikoCard51 payment can not be empty.",
                    "161", LocalizationUtil.getMessage(RestoServerErrors.IikoCard51PaymentCredentialNotFound,
                    BrandInfo.LOYALTY_APP));
        }

        // The search scope from the parsed data is converted here, so an unsupported scope fails
        // with code 162.
        return new IikoCard51DeliveryPaymentItemDto(Guid.next(), paymentTypeDto,
                paymentItem.getSum(), isPreliminary, isExternal, false,
                paymentItem.isFiscalizedExternally(), iikoCard51PaymentInfo.getCredential(),
                convertIikoCard51SearchScope(iikoCard51PaymentInfo.getSearchScope()), paymentItem.getAdditionalData(),
                chequeAdditionalInfo, organizationDetailsInfo);
    }

    /**
     * Maps the three known scopes one to one; any other constant falls through to code 162. A null
     * scope makes the switch throw NullPointerException before any case is tried.
     */
    @NotNull
    private static IikoCard51SearchScopeDto convertIikoCard51SearchScope(@NotNull IikoCard51SearchScope searchScope) {
        switch (searchScope) {
            case PHONE: return IikoCard51SearchScopeDto.PHONE;
            case CARD_NUMBER: return IikoCard51SearchScopeDto.CARD_NUMBER;
            case CARD_TRACK: return IikoCard51SearchScopeDto.CARD_TRACK;
        }
        throw new IikoBizRequestProcessException(String.format("Unsupported searchScope %s.", searchScope), "162",
                LocalizationUtil.getMessage(RestoServerErrors.IikoCard51PaymentSearchScopeNotFound,
                        BrandInfo.LOYALTY_APP));
    }

    /**
     * Adds each item's sum and then each of its modifier sums. Example: an item with sum 200 and
     * modifiers with sums 30 and 20 contributes 250.
     */
    @NotNull
    private static BigDecimal calculateSum(@NotNull DeliveryOrderDto deliveryOrderDto) {
        BigDecimal sum = new BigDecimal(0);

        for (DeliveryOrderItemDto item : deliveryOrderDto.getDeliveryOrderItems()) {
            sum = sum.add(item.getSum());

            for (DeliveryOrderItemModifierDto modifier : item.getModifiers()) {
                sum = sum.add(modifier.getSum());
            }
        }

        return sum;
    }

    /**
     * Prices the item for the delivery date and the optional terminal, using the product's default
     * available size. Modifiers are priced with that same size. Example: amount 2 at price 150.00
     * gives a sum of 300.00 via the money strategy.
     */
    @SuppressWarnings("deprecation")
    @NotNull
    private DeliveryOrderItemDto convert(@NotNull OrderItem orderItem, @Nullable DeliveryTerminal terminal,
                                                @NotNull Date deliveryDate) {

        // The request item's id is the product id; the DTO gets its own new id further down.
        Guid productId = Guid.fromUUID(orderItem.getId());

        Product orderItemProduct = ProductsHelper.getProduct(entityManager, productId);

        DeliveryOrderItemDto orderItemDto = new DeliveryOrderItemDto();
        ProductDto productDto = new ProductDto(productId, orderItemProduct.getName());
        orderItemDto.setProduct(productDto);
        orderItemDto.setAmount(orderItem.getAmount());
        // When no size is set yet, the product's default available size, if it has one, is used.
        if(orderItemDto.getSize() == null) {

            ProductSize size = ProductsHelper.getAvailableDefaultSize(orderItemProduct);
            if(size != null) {
                orderItemDto.setSize(new ProductSizeDto(size));
            }
        }

        // Modifiers must be converted before calculateModifiersSum, which works on the list
        // already attached to the item together with the product's available modifier bindings and
        // the item amount.
        if (orderItem.getModifiers() != null) {

            for (OrderItemModifier orderItemModifier : orderItem.getModifiers()) {
                orderItemDto.getModifiers().add(convert(orderItemModifier,
                        orderItemDto.getSize() != null ? orderItemDto.getSize().getId() : null, terminal, deliveryDate));
            }

            Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> availableModifiers =
                    ProductsHelper.getAvailableModifiers(orderItemProduct);

            ProductsHelper.calculateModifiersSum(availableModifiers, orderItemDto.getAmount(), orderItemDto.getModifiers());
        }

        orderItemDto.setId(Guid.next());
        // The last argument is false for the item, whereas modifiers are priced with true.
        orderItemDto.setPrice(ProductsHelper.getProductPrice(productDto.getProductId(),
                orderItemDto.getSize() != null ? orderItemDto.getSize().getId() : null,
                terminal, null, deliveryDate, entityManager, false));

        orderItemDto.setSum(DecimalUtils.MATH_MONEY_STRATEGY.multiply(
                orderItemDto.getAmount(),
                orderItemDto.getPrice()));
        orderItemDto.setStatus(DeliveryOrderItemStatusDto.ADDED);

        orderItemDto.setComment(orderItem.getComment());

        // Combo membership is copied when present, linking the item to a combo id and a combo
        // group id.
        if (orderItem.getComboInformation() != null) {
            orderItemDto.setComboId(Guid.fromUUID(orderItem.getComboInformation().getComboId()));
            orderItemDto.setComboGroupId(Guid.fromUUID(orderItem.getComboInformation().getGroupId()));
        }

        return orderItemDto;
    }

    /**
     * Falls back to a localized unknown-group text containing the id when no group with that id
     * exists.
     */
    private String getProductGroupName(@NotNull Guid productGroupId) {
        ProductGroup productGroup = entityManager.get(ProductGroup.class, productGroupId);

        return productGroup != null ? productGroup.getName() : String.format(
                LocalizationUtil.getMessage(RestoServerErrors.UnknownModifierGroupName), productGroupId.toString());
    }

    /**
     * Rejects addresses on the placeholder empty street and addresses whose trimmed house is
     * exactly "0"; the house must be non-null. It only decides whether the delivery address is
     * saved to the customer, not whether the order is accepted.
     */
    private boolean addressIsValid(@NotNull AddressDto addressDto) {
        if (com.google.common.base.Objects.equal(addressDto.getStreet().getStreetId(), streetDao.getEmptyStreet().getId())) {
            return false;
        }
        if ("0".equals(addressDto.getHouse().trim())) {
            return false;
        }
        return true;
    }

    /**
     * Treats Guid.EMPTY the same as null.
     */
    private static boolean isNullOrEmptyUUID(@Nullable UUID uuid) {
        return uuid == null || Guid.EMPTY.toUUID().equals(uuid);
    }

    /**
     * Prices the modifier with the parent item's size, terminal and delivery date, passing true as
     * the last pricing argument. A modifier group is attached only for a group id that is neither
     * null nor Guid.EMPTY.
     */
    @NotNull
    private DeliveryOrderItemModifierDto convert(
            @NotNull OrderItemModifier orderItemModifier, @Nullable Guid sizeId,
            @Nullable DeliveryTerminal terminal, @NotNull Date deliveryDate) {

        // As with items, the request id is the modifier's product id.
        Guid productId = Guid.fromUUID(orderItemModifier.getId());

        Product modifier = ProductsHelper.getProduct(entityManager, productId);

        DeliveryOrderItemModifierDto orderItemModifierDto = new DeliveryOrderItemModifierDto();
        orderItemModifierDto.setProduct(new ProductDto(productId, modifier.getName()));
        orderItemModifierDto.setId(Guid.next());
        orderItemModifierDto.setAmount(orderItemModifier.getAmount());
        orderItemModifierDto.setPrice(ProductsHelper.getProductPrice(orderItemModifierDto.getProduct().getProductId(),
                sizeId, terminal, null, deliveryDate, entityManager, true));
        // The sum is a plain amount times price, for example amount 3 at price 10 gives 30,
        // without the money strategy used for item sums.
        orderItemModifierDto.setSum(orderItemModifierDto.getAmount().multiply(orderItemModifierDto.getPrice()));
        if (!isNullOrEmptyUUID(orderItemModifier.getGroupId())) {
            Guid productGroupId = Guid.fromUUID(orderItemModifier.getGroupId());
            orderItemModifierDto.setModifierGroup(new ProductGroupDto(Guid.fromUUID(orderItemModifier.getGroupId()),
                    getProductGroupName(productGroupId)));
        }

        return orderItemModifierDto;
    }


    /**
     * Finds the street by classifier id, street id, city and name. If none is found, a street may
     * be created when the source key allows it; failing that, the placeholder empty street is used
     * and a localized problem naming street, id and city is appended to the order. Apartment,
     * entrance, floor and doorphone are copied only within their length limits. A missing street
     * or any overflow writes the raw address into additional info.
     */
    @NotNull
    private DeliveryAddressDto convert(@NotNull Address address, @NotNull DeliveryOrderDto deliveryOrderDto, @NotNull String sourceKey) {
        DeliveryAddressDto deliveryAddressDto = new DeliveryAddressDto();

        boolean additionalFieldsConvertProblem;

        Guid streetId = address.getStreetId() == null ? null : Guid.fromUUID(address.getStreetId());
        Street street = streetSearcher.searchStreet(address.getStreetClassifierId(), streetId, address.getCity(), address.getStreet());

        if (street == null) {
            if (OrderRequestConverterService.shouldCreateStreetForSourceKey(entityManager, sourceKey)) {
                street = OrderRequestConverterService.createStreet(address, cityDao);
            }

            if (street == null) {
                street = streetDao.getEmptyStreet();

                String errorStreetDescription = LocalizationUtil.getMessage(
                        RestoServerErrors.ExternalOrderProcessingErrorCanNotFindStreet)
                        + " "
                        + (Strings.isNullOrEmpty(address.getStreet()) ? "" : address.getStreet())
                        + " "
                        + (address.getStreetId() == null
                        ? ""
                        : LocalizationUtil.getMessage(
                        RestoServerErrors.ExternalOrderProcessingWithIdSuffix, address.getStreetId()))
                        + " "
                        + (Strings.isNullOrEmpty(address.getCity())
                        ? ""
                        : LocalizationUtil.getMessage(
                        RestoServerErrors.ExternalOrderProcessingInCitySuffix, address.getCity()));

                // Absent parts become empty strings joined by single spaces, so trim only removes
                // blanks at the ends; inner double spaces can remain.
                deliveryOrderDto.getProblem().appendProblem(errorStreetDescription.trim());
            }
        }

        deliveryAddressDto.setLine1(address.getLine1());
        deliveryAddressDto.setLine2(address.getLine2());
        deliveryAddressDto.setStreet(StreetConverter.convert(street));
        deliveryAddressDto.setHouse(address.getHome());
        deliveryAddressDto.setBuilding(address.getHousing());

        // Compares with the predefined empty street id, so a street created above counts as found.
        final boolean streetNotFound = street.getId().equals(PredefinedGuids.EMPTY_STREET_ID.getId());
        boolean flushRaw;
        additionalFieldsConvertProblem = false;

        String apartment = address.getApartment();
        boolean isUseUaeAddressingSystem = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM);
        // Length is measured after trimming, but the untrimmed value is stored. Example: with UAE
        // addressing off, a three-character apartment is copied, while an eleven-character one is
        // dropped and flagged.
        if ((StringUtils.trimToEmpty(apartment).length() <= (isUseUaeAddressingSystem ? ADDITIONAL_UAE_ADDRESS_FIELDS_LENGTH : ADDITIONAL_ADDRESS_FIELDS_LENGTH))) {
            deliveryAddressDto.setFlat(apartment);
        } else {
            additionalFieldsConvertProblem = true;
        }

        String entrance = address.getEntrance();
        // Entrance, floor and doorphone keep the ten-character limit even under UAE addressing.
        if ((StringUtils.trimToEmpty(entrance).length() <= ADDITIONAL_ADDRESS_FIELDS_LENGTH)) {
            deliveryAddressDto.setEntrance(entrance);
        } else {
            additionalFieldsConvertProblem = true;
        }

        String floor = address.getFloor();
        if (StringUtils.trimToEmpty(floor).length() <= ADDITIONAL_ADDRESS_FIELDS_LENGTH) {
            deliveryAddressDto.setFloor(floor);
        } else {
            additionalFieldsConvertProblem = true;
        }

        String doorphone = address.getDoorphone();
        if (StringUtils.trimToEmpty(doorphone).length() <= ADDITIONAL_ADDRESS_FIELDS_LENGTH) {
            deliveryAddressDto.setDoorphone(doorphone);
        } else {
            additionalFieldsConvertProblem = true;
        }

        // With flushRaw set, the request address is also kept as text, so values dropped above are
        // not lost.
        flushRaw = streetNotFound || additionalFieldsConvertProblem;

        deliveryAddressDto.setAdditionalInfo(createAddressAdditionalInfo(address, flushRaw));

        // A single problem message is added no matter how many fields overflowed.
        if (additionalFieldsConvertProblem) {
            deliveryOrderDto.getProblem().appendProblem(LocalizationUtil.getMessage(
                    RestoServerErrors.ExternalOrderProcessingErrorCanNotParseAdditionalAddressFields));
        }

        deliveryAddressDto.setExternalCartographyId(address.getExternalCartographyId());
        deliveryAddressDto.setIndex(address.getIndex());
        // Region id and name are taken from the stored region loaded by getStrict, not from the
        // request.
        if (address.getRegionId() != null) {
            Region region = entityManager.getStrict(Region.class, Guid.fromUUID(address.getRegionId()));
            deliveryAddressDto.setRegionId(region.getId());
            deliveryAddressDto.setRegionName(region.getName());
        }

        return deliveryAddressDto;
    }

    /**
     * Writes the comment followed by a newline, then, when flushRaw is set, city, street, house
     * and the non-empty optional parts, each followed by a space. Returns null only when nothing
     * was written and the comment is null; an empty comment with no raw part returns the truncated
     * empty text instead. The result is trimmed and cut to UAE_ADDRESS_DETAILS_LENGTH.
     */
    @Nullable
    private static String createAddressAdditionalInfo(@NotNull Address address, boolean flushRaw) {
        StringBuilder sb = new StringBuilder(256);

        if (!Strings.isNullOrEmpty(address.getComment())) {
            sb.append(address.getComment());
            sb.append('\n');
        }

        if (flushRaw) {
            if (!Strings.isNullOrEmpty(address.getCity())) {
                sb.append(address.getCity().trim()).append(' ');
            }
            if (!Strings.isNullOrEmpty(address.getStreet())) {
                sb.append(address.getStreet().trim()).append(' ');
            }
            sb.append(address.getHome()).append(' ');
            if (!Strings.isNullOrEmpty(address.getHousing())) {
                sb.append(address.getHousing()).append(' ');
            }
            if (!Strings.isNullOrEmpty(address.getApartment())) {
                sb.append(address.getApartment()).append(' ');
            }
            if (!Strings.isNullOrEmpty(address.getEntrance())) {
                sb.append(address.getEntrance()).append(' ');
            }
            if (!Strings.isNullOrEmpty(address.getFloor())) {
                sb.append(address.getFloor()).append(' ');
            }
            if (!Strings.isNullOrEmpty(address.getDoorphone())) {
                sb.append(address.getDoorphone()).append(' ');
            }
        }

        if (sb.length() == 0 && address.getComment() == null) {
            return null;
        }

        return Util.truncateString(sb.toString().trim(), UAE_ADDRESS_DETAILS_LENGTH);
    }

    /**
     * Returns the first non-deleted source whose isMatchSource accepts the text, in getAll order,
     * or null when none matches.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    private MarketingSourceDto tryGetMarketingSource(@NotNull String attachedSource) {
        for (final MarketingSource marketingSource : entityManager.getAll(MarketingSource.class)) {
            if (!marketingSource.isDeleted() && marketingSource.isMatchSource(attachedSource)) {
                return new MarketingSourceDto(marketingSource.getId(), marketingSource.getName());
            }
        }
        return null;
    }

    /**
     * Priority is an explicit id, which must exist, then the request's source name, then the
     * source key. A name that matches nothing falls through to the next option instead of failing.
     * Example: no id, a name "web" that matches nothing, and a matching source key give the
     * source-key match.
     */
    @Nullable
    private MarketingSourceDto convertMarketingSource(
            @Nullable String source,
            @Nullable String requestMarketingSource,
            @Nullable UUID requestMarketingSourceId) {

        if (requestMarketingSourceId != null) {
            MarketingSource marketingSource = entityManager.get(MarketingSource.class, Guid.parseUUID(requestMarketingSourceId));
            if (marketingSource == null) {
                throw new IikoBizRequestProcessException(
                        String.format("Can not determine MarketingSource: marketingSource with id=%s was not found",
                                requestMarketingSourceId.toString()));
            }
            return new MarketingSourceDto(marketingSource);
        }

        if (!Strings.isNullOrEmpty(requestMarketingSource)) {
            MarketingSourceDto result = tryGetMarketingSource(requestMarketingSource);
            if (result != null) {
                return result;
            }
        }

        if (!Strings.isNullOrEmpty(source)) {
            MarketingSourceDto result = tryGetMarketingSource(source);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Matches the code exactly against every conception; if several share the code, the first in
     * getAll order is used. An unknown code fails with code 113.
     */
    @Nullable
    private ConceptionDto convert(String conceptionCode) {
        if (conceptionCode == null || conceptionCode.isEmpty()) return null;

        final Iterable<Conception> conceptions = Iterables.filter(entityManager.getAll(Conception.class),
                Predicates.compose(
                        Predicates.equalTo(conceptionCode),
                        Conception.FUNCTION_CODE));

        if (Iterables.isEmpty(conceptions)) {
            throw new IikoBizRequestProcessException(String.format("Conception %s not found", conceptionCode),
                    "113", String.format(LocalizationUtil.getMessage(RestoServerErrors.ConceptionNotFound),
                    conceptionCode));
        }

        final Conception conception = conceptions.iterator().next();

        return new ConceptionDto(conception.getId(), conception.getName());
    }

    /**
     * Copies the delivery address field by field into a customer address with the given main flag,
     * using getIndexNotNull for the index.
     */
    private static AddressDto convertDeliveryAddressDtoToAddressDto(DeliveryAddressDto deliveryAddressDto, boolean isMain) {
        return new AddressDto(
                isMain,
                deliveryAddressDto.getLine1(),
                deliveryAddressDto.getLine2(),
                deliveryAddressDto.getHouse(),
                deliveryAddressDto.getBuilding(),
                deliveryAddressDto.getFlat(),
                deliveryAddressDto.getEntrance(),
                deliveryAddressDto.getFloor(),
                deliveryAddressDto.getDoorphone(),
                deliveryAddressDto.getAdditionalInfo(),
                deliveryAddressDto.getStreet(),
                deliveryAddressDto.getRegionName(),
                deliveryAddressDto.getRegionId(),
                deliveryAddressDto.getExternalCartographyId(),
                deliveryAddressDto.getIndexNotNull());
    }

    /**
     * Returns at most one discount, attempted only when the order has a card type id or a
     * non-empty slip; a card that cannot be processed yields an empty list.
     */
    @NotNull
    private static List<DeliveryDiscountDto> createDeliveryDiscountDtoDataIfNeeded(@NotNull Order order,
                                                                                   @NotNull DeliveryOrderDto deliveryOrderDto,
                                                                                   @NotNull DeliveryDiscountDao deliveryDiscountDao,
                                                                                   @NotNull EntityManager entityManager){
        List<DeliveryDiscountDto> result = Lists.newArrayList();

        if(order.getDiscountCardTypeId() != null || !StringUtils.isEmpty(order.getDiscountCardSlip())) {
            DeliveryDiscountDto singleDiscount = convertDiscountInfo(
                    new DiscountInfo(order.getDiscountCardTypeId(), order.getDiscountCardSlip(), order.getDiscountOrIncreaseSum()),
                    deliveryOrderDto, entityManager, deliveryDiscountDao);
            if(singleDiscount != null){
                result.add(singleDiscount);
            }
        }

        return result;
    }

    /**
     * A card type id takes precedence over a slip. With an id, the type must exist (code 133) and
     * be processable. With only a slip, the card must exist and have a type that is processable,
     * is a card and may be applied by card number. Failures other than a missing type id log and
     * return null, so the order is created without a discount.
     */
    @Nullable
    private static DeliveryDiscountDto convertDiscountInfo(
            @NotNull DiscountInfo discountInfo,
            DeliveryOrderDto deliveryOrderDto,
            EntityManager entityManager,
            @NotNull DeliveryDiscountDao deliveryDiscountDao) {

        if (discountInfo.getDiscountCardTypeId() == null && StringUtils.isEmpty(discountInfo.getDiscountCardSlip())) {
            return null;
        }

        DiscountCardType discountCardType = null;
        DeliveryDiscountDto deliveryDiscountDto = null;
        // The order total is computed here from items and modifiers, before any discount.
        BigDecimal orderSum = calculateSum(deliveryOrderDto);

        if(discountInfo.getDiscountCardTypeId() != null) {
            discountCardType = deliveryDiscountDao.getDiscountCardType(Guid.fromUUID(discountInfo.getDiscountCardTypeId()));
            if (discountCardType == null) {
                throw new IikoBizRequestProcessException(String.format("DiscountCardType with id %s not found for delivery " +
                                "with id %s", discountInfo.getDiscountCardTypeId(), deliveryOrderDto.getDeliveryId()), "133",
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.DiscountCardTypeNotFoundById),
                                deliveryOrderDto.getDeliveryId(), discountInfo.getDiscountCardTypeId()));
            }

            if(!OrderRequestConverterService.canProcessDiscountCardType(discountCardType)){
                LOG.info(String.format("JMS: discountCardType with id %s for delivery with id %s can't be processed",
                        discountInfo.getDiscountCardTypeId(), deliveryOrderDto.getDeliveryId()));
                return null;
            }

            // DiscountsHelper receives the card type, the items, the requested
            // discount-or-increase sum and the pre-discount total.
            BigDecimal discount =  DiscountsHelper.calculateDiscountSumInternal(entityManager, discountCardType, deliveryOrderDto.getDeliveryOrderItems(), discountInfo.getDiscountOrIncreaseSum(), orderSum);

            deliveryDiscountDto = new DeliveryDiscountDto(Guid.next(),
                    new DiscountCardTypeDto(discountCardType.getId(), discountCardType.getName()),
                    null, null, discount);
        }

        else if(!StringUtils.isEmpty(discountInfo.getDiscountCardSlip())) {
            // The slip is looked up as given; an unknown slip only logs and returns null.
            DiscountCard discountCard = deliveryDiscountDao.getDiscountCard(discountInfo.getDiscountCardSlip());
            if(discountCard == null){

                LOG.info(String.format("JMS: discount can't be calculated for delivery with id: %s. DiscountCardSlip: %s is unknown.",
                        deliveryOrderDto.getDeliveryId(), discountInfo.getDiscountCardSlip()));

                return null;
            }

            discountCardType = discountCard.getDiscountType();
            if(discountCardType == null){
                LOG.info(String.format("JMS: discount can't be calculated " +
                                "for delivery with id: %s. discountCardType is null for discountCard with id %s.",
                        deliveryOrderDto.getDeliveryId(), discountCard.getId()));

                return null;
            }

            if(!OrderRequestConverterService.canProcessDiscountCardType(discountCardType)){
                LOG.info(String.format("JMS: discountCardType with id %s for delivery with id %s can't be processed",
                        discountCardType.getId(), deliveryOrderDto.getDeliveryId()));
                return null;
            }

            // Both conditions must hold for a slip to apply the discount.
            if(!discountCardType.isCard() || !discountCardType.getCanApplyByCardNumber()) {
                LOG.info(String.format("JMS: discount can't be calculated for delivery with id: %s. " +
                                " Discount apply by card slip is not allowed for discount card with id: %s. ",
                        deliveryOrderDto.getDeliveryId(), discountCard.getId()));

                return null;
            }

            BigDecimal discount =  DiscountsHelper.calculateDiscountSumInternal(entityManager, discountCardType, deliveryOrderDto.getDeliveryOrderItems(), discountInfo.getDiscountOrIncreaseSum(), orderSum);

            // Slip discounts also carry the card's slip and id; type-id discounts leave both null.
            deliveryDiscountDto = new DeliveryDiscountDto(Guid.next(),
                    new DiscountCardTypeDto(discountCardType.getId(), discountCardType.getName()),
                    discountCard.getCard().getSlip(), discountCard.getId(), discount);

        }

        // Reached only after one of the two branches built the DTO, since the early return above
        // covers the case where neither applies.
        LOG.info(String.format("JMS: discount was calculated for delivery with id: %s, discountCardTypeId: %s, discountCardSlip: %s. " +
                "DiscountSum = %s.", deliveryOrderDto.getDeliveryId(), discountInfo.getDiscountCardTypeId(), discountInfo.getDiscountCardSlip(),
                DecimalUtils.guardNulls(deliveryDiscountDto.getDiscountOrIncreaseSum())));

        return deliveryDiscountDto;
    }

    /**
     * Uses the try-lookup and turns a missing terminal into a request error with code 118 and the
     * id in the message.
     */
    @NotNull
    public DeliveryTerminal getDeliveryTerminalById(@NotNull UUID deliveryTerminalId) {

        DeliveryTerminal deliveryTerminal = deliveryTerminalDao.tryGetDeliveryTerminalById(
                Guid.parseUUID(deliveryTerminalId));

        if (deliveryTerminal == null)
            throw new IikoBizRequestProcessException(
                    String.format("Cannot find delivery terminal with id [%s].", deliveryTerminalId),
                    "118", LocalizationUtil.getMessage(RestoServerErrors.CanNotFindDeliveryTerminalById, deliveryTerminalId)
            );

        return deliveryTerminal;
    }
}
