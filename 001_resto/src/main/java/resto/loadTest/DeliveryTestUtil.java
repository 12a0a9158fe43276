package resto.loadTest;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemStatus;
import resto.delivery.paymentitem.CashDeliveryPaymentItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.devices.Terminal;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.DeliveryAddress;
import resto.front.address.Street;
import resto.front.customer.Customer;
import resto.front.customer.CustomerPhone;
import resto.front.delivery.DeliveryStatus;
import resto.front.payment.CashPaymentType;
import resto.front.payment.PaymentType;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderGuestDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.street.StreetDto;
import resto.localization.LocalizedMessagesImpl;

/**
 * The data that the load test of the delivery exchange makes: order types, a cash payment type,
 * dishes, couriers, streets, customers, terminals and orders (as entities, or as the front sends
 * them). The entities of the entity manager are saved; the caller runs in its transaction.
 */
public final class DeliveryTestUtil {

    private static final String PHONE_PREFIX = "+7900";

    private DeliveryTestUtil() {
    }

    /**
     * The default order type of the service type; a new default one, saved, when there is none.
     */
    @NotNull
    public static OrderType getOrCreateDefaultOrderType(@NotNull EntityManager entityManager, @NotNull OrderServiceType serviceType) {
        for (OrderType orderType : entityManager.getAll(OrderType.class)) {
            if (orderType.getOrderServiceType() == serviceType && orderType.getDefaultForServiceType() && !orderType.isDeleted()) {
                return orderType;
            }
        }
        final OrderType orderType = new OrderType(Guid.next(), new LocalizableValue(serviceType.name()), serviceType, true);
        entityManager.save(orderType);
        return orderType;
    }

    /** A new cash payment type, saved. */
    @NotNull
    public static CashPaymentType createCashPaymentType(@NotNull EntityManager entityManager) {
        final CashPaymentType paymentType = new CashPaymentType(Guid.next(), new LocalizedMessagesImpl("Cash"), null);
        entityManager.save(paymentType);
        return paymentType;
    }

    /** A new dish, saved. */
    @NotNull
    public static Product createProduct(@NotNull EntityManager entityManager) {
        final Product product = new Product(Guid.next(), ProductType.DISH, "Dish " + System.nanoTime(), null, null);
        entityManager.save(product);
        return product;
    }

    /** New employees (not system users) with the PIN codes, saved. */
    @NotNull
    public static Set<User> createCouriers(@NotNull EntityManager entityManager, @NotNull Collection<String> pinCodes) {
        final Set<User> couriers = new LinkedHashSet<>();
        for (String pinCode : pinCodes) {
            final User courier = new User(Guid.next(), "Courier " + pinCode, null, pinCode, null, false, false, true, false);
            entityManager.save(courier);
            courier.setPin(pinCode);
            couriers.add(courier);
        }
        return couriers;
    }

    /** A new street of the city (not saved). */
    @NotNull
    public static Street createStreet(@Nullable City city) {
        return new Street("Street " + System.nanoTime(), city);
    }

    /** A new customer with a phone and an address in the street (not saved). */
    @NotNull
    public static Customer createCustomer(@NotNull Street street) {
        final Customer customer = new Customer(Guid.next(), true, "Customer " + System.nanoTime());
        customer.getPhones().add(new CustomerPhone(randomPhone()));
        final resto.front.address.Address address = new resto.front.address.Address();
        address.setStreet(street);
        address.setHouse("1");
        customer.getAddresses().add(address);
        return customer;
    }

    /** A new terminal of the server, saved. */
    @NotNull
    public static Terminal createTerminal(@NotNull EntityManager entityManager) {
        final Terminal terminal = new Terminal(Guid.next(), "launcher-" + Guid.next(), null);
        entityManager.save(terminal);
        return terminal;
    }

    /** {@link #createDeliveryOrder(DeliveryOrdersDao, Customer, OrderType, Street, Product, User, PaymentType, DeliveryTerminal, DeliveryStatus, boolean)} of a new order. */
    @NotNull
    public static DeliveryOrder createDeliveryOrder(@NotNull DeliveryOrdersDao deliveryOrdersDao, @Nullable Customer customer,
                                                    @NotNull OrderType orderType, @NotNull Street street, @NotNull Product product,
                                                    @Nullable User courier, @NotNull PaymentType paymentType,
                                                    @Nullable DeliveryTerminal deliveryTerminal, boolean selfService) {
        return createDeliveryOrder(deliveryOrdersDao, customer, orderType, street, product, courier, paymentType, deliveryTerminal,
                DeliveryStatus.NEW, selfService);
    }

    /**
     * An order (not saved) in the status, to be delivered in an hour to the street: one portion of
     * the product at its default price, paid in cash, taken by the courier if one is given.
     */
    @NotNull
    public static DeliveryOrder createDeliveryOrder(@NotNull DeliveryOrdersDao deliveryOrdersDao, @Nullable Customer customer,
                                                    @NotNull OrderType orderType, @NotNull Street street, @NotNull Product product,
                                                    @Nullable User courier, @NotNull PaymentType paymentType,
                                                    @Nullable DeliveryTerminal deliveryTerminal, @NotNull DeliveryStatus status,
                                                    boolean selfService) {
        final DeliveryOrder order = new DeliveryOrder();
        order.setId(Guid.next());
        order.setCustomer(customer);
        order.setOrderType(orderType);
        order.setDeliveryStatus(status);
        order.setSelfService(selfService);
        order.setPhoneNumber(customer != null && !customer.getPhones().isEmpty()
                ? customer.getPhones().get(0).getPhoneNumber() : randomPhone());
        order.setDeliveryDate(new Date(System.currentTimeMillis() + 3_600_000L));
        order.setCreatedTime(new Date());
        order.setCourier(courier);
        order.setDeliveryTerminal(deliveryTerminal);
        if (!selfService) {
            final DeliveryAddress address = new DeliveryAddress();
            address.setStreet(street);
            address.setHouse("1");
            order.setAddress(address);
        }
        final BigDecimal price = product.getDefaultSalePrice();
        order.getItems().add(new DeliveryOrderItem(Guid.next(), order, price, false, BigDecimal.ONE, product, price,
                DeliveryOrderItemStatus.ADDED));
        order.getPaymentItems().add(new CashDeliveryPaymentItem(Guid.next(), order, paymentType, price, false, false, false,
                false, false, null, null, null));
        order.setOrderSum(price);
        return order;
    }

    /**
     * An order as a front makes it: new, for the customer, to the street, one portion of the
     * product at the price, paid in cash.
     */
    @NotNull
    public static DeliveryOrderDto createDeliveryOrderDto(@NotNull PaymentType paymentType, @NotNull OrderType orderType,
                                                          @Nullable CustomerDto customer, @NotNull StreetDto street,
                                                          @NotNull ProductDto product, @NotNull BigDecimal price) {
        final DeliveryOrderDto order = new DeliveryOrderDto();
        order.setDeliveryId(Guid.next());
        order.setDeliveryStatus(DeliveryStatusDto.NEW);
        order.setOrderType(DeliveryOrderConverter.convertOrderType(orderType));
        order.setCustomer(customer);
        order.setPhoneNumber(randomPhone());
        order.setDeliveryDate(new Date(System.currentTimeMillis() + 3_600_000L));
        final DeliveryAddressDto address = new DeliveryAddressDto();
        address.setStreet(street);
        address.setHouse("1");
        order.setAddress(address);
        final Guid guestId = Guid.next();
        order.getDeliveryGuestItems().add(new DeliveryOrderGuestDto(guestId, "Guest"));
        final DeliveryOrderItemDto item = new DeliveryOrderItemDto();
        item.setId(Guid.next());
        item.setProduct(product);
        item.setAmount(BigDecimal.ONE);
        item.setPrice(price);
        item.setSum(price);
        item.setGuestId(guestId);
        item.setStatus(DeliveryOrderItemStatusDto.ADDED);
        order.getDeliveryOrderItems().add(item);
        order.getPaymentItems().add(new CashDeliveryPaymentItemDto(Guid.next(), new PaymentTypeDto(paymentType.getId(),
                paymentType.getName()), price, false, true, false, false, false, null, null, null));
        order.setOrderSum(price);
        return order;
    }

    @NotNull
    private static String randomPhone() {
        return PHONE_PREFIX + String.format("%07d", (int) (Math.random() * 10_000_000));
    }
}
