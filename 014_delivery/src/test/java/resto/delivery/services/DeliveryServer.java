/*
 * Builds an in-memory TestServer with the delivery services and the entity classes they use, and
 * creates its schema. The constructor saves a tea dish, a sugar modifier and an order type in one
 * transaction. The helpers build customers and orders, add items and modifiers, save orders
 * together with a created event, and read orders back. Each helper goes through server.run or
 * server.call, so the work happens on the server inside a Hibernate session. refused checks that a
 * call fails with a given text anywhere in its cause chain. Each test creates its own instance, so
 * the saved products and the order type belong to that server.
 */
package resto.delivery.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.function.Supplier;

import resto.TestServer;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.core.RestoServiceLocator;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.order.DeliveryOrderDraft;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;
import resto.delivery.order.DeliveryOrderItemStatus;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.stopList.service.DeliveryStopListService;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.edi.systems.EdiSystem;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.customer.Customer;
import resto.front.customer.CustomerPhone;
import resto.front.delivery.Delivery;
import resto.front.delivery.DeliveryStatus;
import resto.front.survey.SurveyItemResponse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The in-memory server of the delivery services with their entities, and what the tests of the
 * services share: a dish and an order type to order, orders kept as the services keep them.
 */
final class DeliveryServer {

    final TestServer server = new TestServer(DeliveryOrdersService.class, DeliveryOrdersLoadingService.class,
            CustomerOrdersHistoryService.class, DeliveryCourierLocationService.class, DeliveryOrdersDraftService.class,
            DeliveryOrderEventsService.class, DeliveryStopListService.class,
            Product.class, OrderType.class, AbstractDeliveryOrder.class, DeliveryOrder.class, DeliveryOrderDraft.class,
            DeliveryOrderItem.class, DeliveryPaymentItem.class, DeliveryOrderGuest.class, DeliveryOrderComboInfo.class,
            DeliveryDiscount.class, SurveyItemResponse.class, DeliveryCourierLocation.class, Customer.class, Street.class,
            City.class, DeliveryTerminal.class, DeliveryTerminalExchangeState.class, DeliveryStopListItem.class,
            Delivery.class, UserActionEvent.class, UserEvent.class, User.class, EdiSystem.class).createSchema().loaded(0);

    /**
     * These are stored only by the constructor; tests use tea as the dish of items and sugar
     * through the sugar(String) modifier helper.
     */
    final Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
    final Product sugar = new Product(Guid.next(), ProductType.MODIFIER, "Sugar", null, null);
    /**
     * This is the order type set on every order that order() builds.
     */
    final OrderType delivery = Entity.create(OrderType.class, Guid.next());

    DeliveryServer() {
        // All three are saved in one transaction, before any test builds orders that refer to
        // them.
        server.run(() -> server.entityManager.runTransacted(() -> {
            server.entityManager.save(tea);
            server.entityManager.save(sugar);
            server.entityManager.save(delivery);
        }));
    }

    /** A customer with one phone, saved as the services save customers. */
    Customer customer(String phone) {
        // The name is always Ann, so tests tell customers apart by phone.
        Customer customer = new Customer(Guid.next(), true, "Ann");
        customer.getPhones().add(new CustomerPhone(phone));
        // Saving through the customer DAO inside execAndUpdateRevision gives the customer the
        // revision that the loading test filters on.
        server.run(() -> HibernateSession.execAndUpdateRevision(
                () -> RestoServiceLocator.get(resto.front.customer.dao.CustomerDao.class).saveOrUpdateCustomer(customer)));
        return customer;
    }

    /** A new order of the customer in the status, to be delivered in an hour. */
    DeliveryOrder order(Customer customer, DeliveryStatus status) {
        DeliveryOrder order = new DeliveryOrder();
        order.setId(Guid.next());
        order.setCustomer(customer);
        order.setOrderType(delivery);
        order.setDeliveryStatus(status);
        // An order without a customer gets a fixed fallback phone; otherwise it takes the
        // customer's first phone, so that customer must have at least one.
        order.setPhoneNumber(customer == null ? "+70000000000" : customer.getPhones().get(0).getPhoneNumber());
        // The sum starts at zero so that addItem can add each item's price to it.
        order.setOrderSum(BigDecimal.ZERO);
        // 3,600,000 ms is one hour after now.
        order.setDeliveryDate(new Date(System.currentTimeMillis() + 3_600_000L));
        order.setCreatedTime(new Date());
        return order;
    }

    /** Adds an item of the product, at the price, with the given modifiers. */
    DeliveryOrderItem addItem(DeliveryOrder order, Product product, String price, DeliveryOrderItemModifier... modifiers) {
        // The price appears in two places of the item constructor, together with BigDecimal.ONE;
        // "100" adds 100 to the order sum.
        BigDecimal sum = new BigDecimal(price);
        DeliveryOrderItem item = new DeliveryOrderItem(Guid.next(), order, sum, false, BigDecimal.ONE, product, sum,
                DeliveryOrderItemStatus.ADDED);
        for (DeliveryOrderItemModifier modifier : modifiers) {
            item.getModifiers().add(modifier);
        }
        order.getItems().add(item);
        // Modifier sums are not added here: tea at 100 with sugar at 5 raises the order sum by 100
        // only.
        order.setOrderSum(order.getOrderSum().add(sum));
        return item;
    }

    DeliveryOrderItemModifier sugar(String sum) {
        // The sum is given in two places of the constructor, and the modifier refers to the sugar
        // product that the constructor stored.
        return new DeliveryOrderItemModifier(Guid.next(), BigDecimal.ONE, new BigDecimal(sum), false, new BigDecimal(sum), sugar);
    }

    /** Saves the order as deliveryOrders saves a new one behind its licence check. */
    void save(DeliveryOrder order) {
        // Saving and firing the created event in one revision-updating session is what lets the
        // events test find the deliveryOrderCreated event with the order's details.
        server.run(() -> HibernateSession.execAndUpdateRevision(() -> {
            RestoServiceLocator.get(DeliveryOrdersDao.class).saveOrUpdateDeliveryOrder(order);
            DeliveryOrderEventsService.fireDeliveryCreated(order);
        }));
    }

    /** The stored order, read in a session of its own. */
    DeliveryOrder load(Guid id) {
        // Tests compare this result with their in-memory order to see what was actually stored,
        // for example the null comment in the draft test.
        return server.call(() -> HibernateSession.exec(() -> RestoServiceLocator.get(DeliveryOrdersDao.class).getDeliveryOrderById(id)));
    }

    <T> T inSession(Supplier<T> work) {
        // Runs any read in a server-side session and returns its result; the events test uses it
        // for its criteria query.
        return server.call(() -> HibernateSession.exec(work::get));
    }

    /**
     * A callback that may throw checked exceptions, so refused can wrap RPC calls directly.
     */
    interface Call {
        void run() throws Exception;
    }

    /** The call fails with a message that has the text. */
    static void refused(String text, Call call) throws Exception {
        try {
            call.run();
            // fail throws AssertionError, which is an Error and not an Exception, so it escapes
            // the catch below and fails the test.
            fail("not refused: " + text);
        } catch (Exception expected) {
            Throwable cause = expected;
            // Walks the cause chain until a message contains the text, skipping null messages; if
            // nothing matches, the walk ends at null.
            while (cause != null && (cause.getMessage() == null || !cause.getMessage().contains(text))) {
                cause = cause.getCause();
            }
            // A null cause means that no message matched; the assertion text then shows the outer
            // exception.
            assertNotNull(text + " expected, was " + expected, cause);
        }
    }
}
