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
 * Builds test delivery orders with a random product and a placeholder customer, then submits them
 * through ExternalOrderService. Overloads differ only in which parts the caller supplies.
 */
public class ExternalOrdersCreator {

    private static final int DEFAULT_PERSON_COUNT = 1;

    @NotNull
    private final ExternalOrderService orderService;
    @NotNull
    private final Random random;

    public ExternalOrdersCreator(@NotNull ExternalOrderService orderService) {
        if (orderService == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderService", "tools/ExternalOrdersCreator", "<init>"));
        }
        if (orderService == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderService", "tools/ExternalOrdersCreator", "<init>"));
        } else {
            // Seeded from the clock, so product choice differs between runs and is not
            // reproducible.
            this.random = new Random(System.currentTimeMillis());
            this.orderService = orderService;
        }
    }

    @Nullable
    public OrderInfo createExternalDelivery() {
        // Uses the fixed code "0001" and source key "external"; the result may be null if the
        // service returns no info.
        return this.orderService.createOrder(new OrderRequest("0001", this.createOrder(), this.createCustomer(), null), "external");
    }

    @Nullable
    public OrderInfo createExternalDelivery(@NotNull UUID orderId) {
        if (orderId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderId", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        }
        if (orderId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderId", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else {
            // Keeps the caller's order id so the created order can be found again by that id.
            return this.createExternalDelivery(this.createCustomer(), orderId);
        }
    }

    @Nullable
    public OrderInfo createExternalDelivery(@NotNull CustomerDto customerDto, @NotNull UUID orderId) {
        if (customerDto == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerDto", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (orderId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderId", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (customerDto == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerDto", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (orderId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderId", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else {
            return this.orderService.createOrder(new OrderRequest("0001", this.createOrder(orderId), customerDto, null), "external");
        }
    }

    /**
     * customerPhone is used both for the order and for the customer record, so they always match.
     */
    @Nullable
    public OrderInfo createExternalDelivery(@NotNull String customerName, @NotNull String customerPhone, @NotNull Address deliveryAddress, @Nullable UUID deliveryTerminalId, @Nullable Date deliveryDate, @Nullable String source) {
        if (customerName == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerName", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (customerPhone == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerPhone", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (deliveryAddress == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deliveryAddress", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (customerName == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerName", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (customerPhone == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerPhone", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else if (deliveryAddress == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deliveryAddress", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else {
            Order order = this.createOrder(deliveryAddress, customerPhone);
            String sourceKey = "external";
            // A null source falls back to "external", the same key the other overloads use.
            if (source != null) {
                sourceKey = source;
            }

            // Overwrites the target time set in createOrderInternal; a null deliveryDate replaces
            // it with null.
            order.setDate(deliveryDate);
            CustomerDto customer = this.createCustomer(customerName, customerPhone);
            // This is the only overload that passes a delivery terminal id, and it uses a
            // different OrderRequest constructor.
            OrderRequest orderRequest = new OrderRequest("0001", deliveryTerminalId, order, customer);
            return this.orderService.createOrder(orderRequest, sourceKey);
        }
    }

    @Nullable
    public OrderInfo createExternalDelivery(@NotNull Order order) {
        if (order == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "order", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        }
        if (order == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "order", "tools/ExternalOrdersCreator", "createExternalDelivery"));
        } else {
            // The given order is sent unchanged; only the customer is generated.
            return this.orderService.createOrder(new OrderRequest("0001", order, this.createCustomer(), null), "external");
        }
    }


    @NotNull
    public CustomerDto createCustomer(@NotNull String customerName, @NotNull String customerPhone) {
        if (customerName == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerName", "tools/ExternalOrdersCreator", "createCustomer"));
        } else if (customerPhone == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerPhone", "tools/ExternalOrdersCreator", "createCustomer"));
        } else if (customerName == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerName", "tools/ExternalOrdersCreator", "createCustomer"));
        } else if (customerPhone == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "customerPhone", "tools/ExternalOrdersCreator", "createCustomer"));
        } else {

            // A new random customer id each time, so repeated calls with the same name and phone
            // create distinct customers.
            CustomerDto dto = CustomerDto.createCustomerDto(UUID.randomUUID(), null, customerName, null, null, null, customerPhone, null);
            if (dto == null) {
                throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createCustomer"));
            } else {
                return dto;
            }
        }
    }

    @NotNull
    private CustomerDto createCustomer() {
        // The fixed name and phone are shared by every default customer; only the id differs.
        CustomerDto dto = CustomerDto.createCustomerDto(UUID.randomUUID(), null, "Customer", null, null, null, "+79999999999", null);
        if (dto == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createCustomer"));
        } else {
            return dto;
        }
    }

    @NotNull
    public Order createOrder(UUID orderId) {
        // Uses the default address and phone, but the id comes from the caller instead of being
        // random.
        Order order = createOrderInternal(orderId, new Address("Тверская", "1"), "+79999999999", DEFAULT_PERSON_COUNT);
        if (order == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createOrder"));
        } else {
            return order;
        }
    }

    @NotNull
    public Order createOrder() {
        // Every call gets a new random order id via the address overload.
        Order order = createOrder(new Address("Тверская", "1"));
        if (order == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createOrder"));
        } else {
            return order;
        }
    }

    @NotNull
    public Order createOrder(Address address) {
        Order order = createOrderInternal(UUID.randomUUID(), address, "+79999999999", DEFAULT_PERSON_COUNT);
        if (order == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createOrder"));
        } else {
            return order;
        }
    }

    @NotNull
    public Order createOrder(Address address, String customerPhone) {
        Order order = createOrderInternal(UUID.randomUUID(), address, customerPhone, DEFAULT_PERSON_COUNT);
        if (order == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createOrder"));
        } else {
            return order;
        }
    }

    @NotNull
    private Order createOrderInternal(UUID orderId, Address address, String customerPhone, int defaultPersonCount) {
        EntityManager entityManager = (EntityManager) RestoServiceLocator.get(EntityManager.class);
        // Loads every product on each call, so cost grows with catalogue size.
        List<Product> products = Lists.newArrayList(entityManager.getAll(Product.class));
        if (products.isEmpty()) {
            throw RestoException.format("cannot create external order: products list is empty");
        } else {
            // nextInt(size) gives 0 to size-1; with 5 products, indices 0 to 4.
            Product product = (Product) products.get(this.random.nextInt(products.size()));
            OrderItem orderItem = new OrderItem(product.getId().toUUID(), product.getName(), BigDecimal.ONE);
            Date targetDate = (new DateTime()).plusHours(1).toDate();


            Order order = new Order(
                    orderId,
                    customerPhone,
                    address,
                    false,
                    targetDate,
                    "",
                    null,
                    null,
                    defaultPersonCount,
                    Lists.newArrayList(orderItem));

            // The order type is looked up or created on every call so orders are always marked as
            // courier delivery.
            OrderType deliveryByCourier = DeliveryTestUtil.getOrCreateDefaultOrderType(entityManager, OrderServiceType.DELIVERY_BY_COURIER);
            order.setOrderTypeId(deliveryByCourier.getId().toUUID());
            if (order == null) {
                throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "tools/ExternalOrdersCreator", "createOrderInternal"));
            } else {
                return order;
            }
        }
    }

}
