/*
 * Decides whether an incoming external delivery order may be confirmed automatically, by running
 * it through checks driven by the stored DeliveryConfirmationSettings singleton. The public check
 * returns at the first rule that settles the answer, in this order: the update's own ban, the
 * settings switches, order problems, the time window, required fields, the sum limit, customer
 * presence and blacklist, paid-order history, the city phone code and dish categories. Paid
 * history is counted through the orders DAO, comparing each past address with the new one under
 * the configured comparison mode. The service keeps no state besides its three injected
 * collaborators.
 */
package resto.frontDelivery.services;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.config.DeliveryConfirmationAddressComparsionMode;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PredefinedGuids;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.address.City;
import resto.front.address.DeliveryAddress;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.front.delivery.DeliveryConfirmationSettings;
import resto.frontDelivery.dto.ExternalDeliveryUpdate;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.utils.PhoneUtils;
import resto.utils.log4j.RestoLogger;

public class DeliveryConfirmationService {

    private static final RestoLogger  LOG = RestoLogger.getLogger();

    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;

    @NotNull
    private final CustomerDao customerDao;

    @NotNull
    private final EntityManager entityManager;

    public DeliveryConfirmationService(@NotNull DeliveryOrdersDao deliveryOrdersDao,
                                       @NotNull CustomerDao customerDao,
                                       @NotNull EntityManager entityManager) {
        this.deliveryOrdersDao = deliveryOrdersDao;
        this.customerDao = customerDao;
        this.entityManager = entityManager;
    }

    /**
     * Проверка возможности автоматического подтверждения заказа на доставку
     */
    public boolean checkExternalDeliveryCanBeAutomaticallyConfirmed(@NotNull ExternalDeliveryUpdate externalUpdate,
                                                                    @Nullable DeliveryTerminal deliveryTerminal,
                                                                    @NotNull Date now) {
        // An update that itself forbids confirmation is refused before the settings are read at
        // all.
        if (externalUpdate.isForbidConfirm()) {
            return false;
        }
        DeliveryConfirmationSettings deliveryConfirmationSettings;
        // When no settings are stored yet, the lookup throws. This is treated like confirmation
        // being switched off, so the order is let through rather than held.
        try {
            deliveryConfirmationSettings = entityManager.getSingleton(DeliveryConfirmationSettings.class);
        } catch (RestoException e) {
            LOG.info("DeliveryConfirmationSettings not present yet, assuming delivery confirmation disabled");
            return true;
        }
        // With confirmation disabled there is nothing to wait for, so the answer is yes. The
        // automatic-confirmation switch below only matters when confirmation is on.
        if (!deliveryConfirmationSettings.isConfirmationEnabled()) {
            return true;
        }
        if (!deliveryConfirmationSettings.isConfirmExternalOrdersAutomatically()) {
            return false;
        }
        DeliveryOrderDto order = externalUpdate.getDeliveryOrder();
        CustomerDto customer = externalUpdate.getCustomer();

        if (order.getProblem().hasProblem()) {
            return false;
        }

        // Converts the window from minutes to milliseconds; for example, 30 minutes gives 30 * 60
        // * 1000 = 1,800,000. A zero window rejects every order.
        long confirmAllowedTime = deliveryConfirmationSettings.getConfirmAllowedIntervalInMinutes()
                                  * 60L * 1000L;
        if (confirmAllowedTime == 0L) {
            return false;
        }

        // Rejects orders due further ahead than the window. For example, delivery at 14:00 with
        // now at 13:00 is 3,600,000 ms away, which exceeds a 30-minute window. Past delivery times
        // give a negative gap and pass.
        if ((order.getDeliveryDate().getTime() - now.getTime()) > confirmAllowedTime) {
            return false;
        }

        if (isAnyRequiredFieldsEmpty(order, deliveryTerminal)) {
            return false;
        }

        // Only a limit strictly below the order sum rejects, so an order equal to the limit still
        // passes.
        if (deliveryConfirmationSettings.isSumLimitation() &&
                deliveryConfirmationSettings.getSumLimit().compareTo(order.getOrderSum()) < 0) {
            return false;
        }
        // The stored customer is looked up only when the update carries one; otherwise it stays
        // null.
        Customer existingCustomer = customer != null
                                    ? customerDao.getCustomerByIdNullable(customer.getCustomerId())
                                    : null;

        // An update without a customer, or with one not stored yet, goes on only when no paid
        // orders are required; it skips the blacklist check but not the phone and category checks.
        if (existingCustomer == null && deliveryConfirmationSettings.getConfirmPaidOrdersCountNeeded() != 0) {
            return false;
        }
        if (existingCustomer != null && deliveryConfirmationSettings.isForbidForCustomerInBlackList()) {
            if (existingCustomer.getBlackListInfo() != null && existingCustomer.getBlackListInfo().isInBlackList()) {
                return false;
            }
        }

        // Whenever the count is positive here, the customer is non-null, because a null customer
        // with a non-zero count has already returned false above.
        if (deliveryConfirmationSettings.getConfirmPaidOrdersCountNeeded() > 0 &&
                !checkThresholdPaidOrdersCountNeeded(deliveryOrdersDao,
                        existingCustomer, deliveryConfirmationSettings.getAddressComparsionMode(), order.getAddress(),
                        deliveryConfirmationSettings.getConfirmPaidOrdersCountNeeded())) {
            return false;
        }
        if (deliveryConfirmationSettings.isForbidForCityPhone()) {
            // A phone with no recognisable city code is rejected outright, and so is one whose
            // code appears among any stored city's phone codes.
            String code = PhoneUtils.getCityCode(order.getPhoneNumber());
            if (StringUtils.isBlank(code)) {
                return false;
            }
            for (City city : RestoServiceLocator.get(EntityManager.class).getAll(City.class)) {
                if (city.getPhoneCodes() != null && city.getPhoneCodes().contains(code)) {
                    return false;
                }
            }
        }

        if (deliveryConfirmationSettings.isForbidByDishCategory()) {
            // A single product whose category equals any forbidden category rejects the whole
            // order. Objects.equals also lets a null product category match a null entry.
            for (ProductCategory category : deliveryConfirmationSettings.getForbiddenCategories()) {
                for (Product product : order.getProducts()) {
                    if (Objects.equals(category, product.getCategory())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Counts the customer's closed delivery orders that pass the address check and returns true as
     * soon as the count reaches the threshold. For example, with a threshold of 2 and past
     * addresses A, B, A for new address A, the third order makes it true. The history is capped at
     * the configured maximum only when that property is enabled; otherwise null is passed.
     */
    private static boolean checkThresholdPaidOrdersCountNeeded(@NotNull DeliveryOrdersDao deliveryOrdersDao,
                                                               @NotNull Customer existingCustomer,
                                                               @Nullable DeliveryConfirmationAddressComparsionMode addressComparsionMode,
                                                               @Nullable DeliveryAddressDto address,
                                                               long confirmPaidOrdersCountNeeded) {
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
        Integer maxResults = restoProperties.isEnableCustomerDeliveryHistoryMaxResults() ?
                restoProperties.getCustomerDeliveryHistoryMaxResults() : null;
        List<DeliveryOrder> customerOrders =
                deliveryOrdersDao.getCustomerClosedDeliveryOrders(existingCustomer, maxResults);
        int ordersPaid = 0;
        for (DeliveryOrder deliveryOrder : customerOrders) {
            if (isAddressSame(deliveryOrder.getAddress(), address, addressComparsionMode)) {
                ordersPaid++;
                if (ordersPaid >= confirmPaidOrdersCountNeeded) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no comparison mode, the no-comparison mode or no new address, every past order counts.
     * Otherwise street id, house and building must match, and the flat must match as well only in
     * the flat-comparing mode. A past order without an address never matches.
     */
    private static boolean isAddressSame(@Nullable DeliveryAddress oldAddress,
                                         @Nullable DeliveryAddressDto newAddress,
                                         @Nullable DeliveryConfirmationAddressComparsionMode comparsionMode) {
        if (comparsionMode == null || comparsionMode == DeliveryConfirmationAddressComparsionMode.NO_COMPARSION ||
                newAddress == null) {
            return true;
        }
        if (oldAddress == null) {
            return false;
        }
        return Objects.equals(newAddress.getStreet().getStreetId(), oldAddress.getStreet().getId()) &&
                Objects.equals(newAddress.getHouse(), oldAddress.getHouse()) &&
                Objects.equals(newAddress.getBuilding(), oldAddress.getBuilding()) &&
                (comparsionMode != DeliveryConfirmationAddressComparsionMode.COMPARE_FLAT ||
                        Objects.equals(newAddress.getFlat(), oldAddress.getFlat()));
    }


    /**
     * Returns true when the order cannot be judged complete: no terminal, a customer with an empty
     * name or no phones, or, for delivery rather than self-service, the predefined empty street or
     * a null house. An order with no customer at all passes the customer part.
     */
    private static boolean isAnyRequiredFieldsEmpty(@NotNull DeliveryOrderDto order,
                                                    @Nullable DeliveryTerminal deliveryTerminal) {
        if (deliveryTerminal == null) {
            return true;
        }

        if (order.getCustomer() != null) {
            if (order.getCustomer().getCustomerName().isEmpty()) return true;
            if (order.getCustomer().getPhones().isEmpty()) return true;
        }

        if(!order.isSelfService()) {
            if (com.google.common.base.Objects.equal(order.getAddress().getStreet().getStreetId(), PredefinedGuids.EMPTY_STREET_ID.getId())) {
                return true;
            }

            if (order.getAddress().getHouse() == null) {
                return true;
            }
        }

        return false;
    }
}
