package tools;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.RestoException;
import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerDto;
import resto.db.EntityManager;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.orders.Order;
import resto.iikonet.orders.OrderInfo;
import resto.iikonet.orders.OrderItem;
import resto.iikonet.orders.OrderRequest;
import resto.loadTest.DeliveryTestUtil;

/**
 * Класс для создания заказов на доставку с сайта
 * отдельно можно создать заказчика
 */
public class ExternalOrdersCreator {
    /**
     * Количество персон по умолчанию
     */
    private static final int DEFAULT_PERSON_COUNT = 1;
    /**
     * Интерфейс для создания заказов с сайта
     */
    @NotNull
    private final ExternalOrderService orderService;
    /**
     * Для генерации случайных значений
     */
    @NotNull
    private final Random random;

    /**
     * Конструктор
     *
     * @param orderService - Интерфейс для создания заказов с сайта
     */
    public ExternalOrdersCreator(@NotNull ExternalOrderService orderService) {
        // Seeded from the clock, so two creators built in the same millisecond pick the same
        // sequence of products.
        random = new Random(System.currentTimeMillis());
        this.orderService = orderService;
    }

    /**
     * Создать заказ на доставку
     */
    @Nullable
    public OrderInfo createExternalDelivery() {
        // Uses the fixed test address and phone, a freshly generated customer and the source key
        // "external".
        return orderService.createOrder(new OrderRequest("0001", createOrder(), createCustomer(), null), "external");
    }

    /**
     * Создать заказ на доставку с заданным id заказа
     */
    @Nullable
    public OrderInfo createExternalDelivery(@NotNull UUID orderId) {
        // A new customer with a random id is generated on every call.
        return createExternalDelivery(createCustomer(), orderId);
    }

    /**
     * Создать заказ на доставку, формируем заказ с помощью нашего метода createOrder(orderId)
     *
     * @param customerDto заказчик
     */
    @Nullable
    public OrderInfo createExternalDelivery(@NotNull CustomerDto customerDto, @NotNull UUID orderId) {
        return orderService.createOrder(new OrderRequest("0001",
                (createOrder(orderId)), customerDto, null), "external");
    }

    /**
     * Создать заказ на доставку
     *
     * @param customerName    имя заказчика
     * @param customerPhone   телефон заказчика
     * @param deliveryAddress адрес доставки
     */
    @Nullable
    public OrderInfo createExternalDelivery(
            @NotNull String customerName,
            @NotNull String customerPhone,
            @NotNull Address deliveryAddress,
            @Nullable UUID deliveryTerminalId,
            @Nullable Date deliveryDate,
            @Nullable String source) {
        // сформировали заказ с помощью нашего метода createOrder(...) ниже
        Order order = createOrder(deliveryAddress, customerPhone);
        // источник заказа
        String sourceKey = source != null ? source : "external";
        // установка даты доставки
        order.setDate(deliveryDate);
        // сформировали заказчика
        CustomerDto customer = createCustomer(customerName, customerPhone);
        // сформировали запрос
        OrderRequest orderRequest = new OrderRequest("0001", deliveryTerminalId, order, customer);
        // отправили запрос методу API (по сути интерфейсу) orderService
        return orderService.createOrder(orderRequest, sourceKey);
    }

    /**
     * The customer here is always the fixed test customer; its phone is not taken from the given
     * order.
     */
    @Nullable
    public OrderInfo createExternalDelivery(
            @NotNull Order order) {
        // сформировали запрос
        OrderRequest orderRequest = new OrderRequest("0001", order, createCustomer(), null);
        // отправили запрос методу API (по сути интерфейсу) orderService
        return orderService.createOrder(orderRequest, "external");
    }

    /**
     * Создать произвольного заказчика
     *
     * @param customerName  имя заказчика
     * @param customerPhone телефон заказчика
     */
    @NotNull
    public CustomerDto createCustomer(@NotNull String customerName, @NotNull String customerPhone) {
        // A new random id is generated on every call, so repeated calls with the same name and
        // phone still give distinct customers.
        return CustomerDto.createCustomerDto(
                UUID.randomUUID(),
                null,
                customerName,
                null,
                null,
                null,
                customerPhone,
                null);
    }

    /**
     * Создать заказчика с некоторыми данными
     */
    @NotNull
    private CustomerDto createCustomer() {
        return CustomerDto.createCustomerDto(
                UUID.randomUUID(),
                null,
                "Customer",
                null,
                null,
                null,
                "+79999999999",
                null);
    }

    /**
     * Создать заказ
     */
    @NotNull
    public Order createOrder(UUID orderId) {
        // Only the id is caller-chosen; the address, phone and person count are the fixed
        // defaults.
        return createOrderInternal(orderId, new Address("Тверская", "1"), "+79999999999", DEFAULT_PERSON_COUNT);
    }

    /**
     * Создать заказ
     */
    @NotNull
    public Order createOrder() {
        return createOrder(new Address("Тверская", "1"));
    }

    /**
     * Создать заказ
     */
    @NotNull
    public Order createOrder(Address address) {
        // A random order id is used, so every call gives a new order.
        return createOrderInternal(UUID.randomUUID(), address, "+79999999999", DEFAULT_PERSON_COUNT);
    }

    /**
     * Создать заказ
     */
    @NotNull
    public Order createOrder(Address address, String customerPhone) {
        return createOrderInternal(UUID.randomUUID(), address, customerPhone, DEFAULT_PERSON_COUNT);
    }

    /**
     * Создать заказ
     *
     * @param address          Адрес
     * @param customerPhone    телефон заказчика
     * @param defaultPersonCount количество человек
     */
    @NotNull
    private Order createOrderInternal(UUID orderId, Address address, String customerPhone, int defaultPersonCount) {
        //тут найдем entityManager для работы с хранилищем
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        //время заказа на сейчас + 1 часик
        Date targetDate = new DateTime().plusHours(1).toDate();
        //создаем товар OrderItem, узнаем список товаров
        List<Product> products = Lists.newArrayList(entityManager.getAll(Product.class));
        // Checked up front because random.nextInt(0) would throw IllegalArgumentException on an
        // empty list.
        if (products.isEmpty()) {
            throw RestoException.format("cannot create external order: products list is empty");
        }
        //выбрали случайный продукт
        Product product = products.get(random.nextInt(products.size()));
        // Each order holds exactly one item of quantity one; the order time is set one hour after
        // the moment of the call.
        OrderItem orderItem = new OrderItem(product.getId().toUUID(), product.getName(), BigDecimal.ONE);
        // создаем заказ Order
        Order order = new Order(orderId, customerPhone, address, false, targetDate, "", null, null, defaultPersonCount, Lists.newArrayList(orderItem));
        // The order type is resolved through the same entity manager, so every generated order is
        // a courier delivery.
        OrderType deliveryByCourier = DeliveryTestUtil.getOrCreateDefaultOrderType(entityManager, OrderServiceType.DELIVERY_BY_COURIER);
        order.setOrderTypeId(deliveryByCourier.getId().toUUID());
        return order;
    }
}
