/*
 * Sets up an in-memory test server with the delivery front service and the entity tables it needs.
 * Its constructor then saves two dishes, a pickup order type and a cash payment type in one
 * transacted block. The helpers build on that state: terminal saves a delivery terminal, order
 * builds an unsaved order DTO that refers to the saved order type and cash type by id, inSession
 * and read run work in database sessions of their own, and refused checks a failure message.
 */
package resto.frontDelivery;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import resto.TestServer;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.core.RestoServiceLocator;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.order.DeliveryOrderDraft;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.paymentitem.CashDeliveryPaymentItem;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.customer.Customer;
import resto.front.delivery.Delivery;
import resto.front.payment.CashPaymentType;
import resto.front.payment.PaymentType;
import resto.front.survey.SurveyItemResponse;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderGuestDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.order.OrderTypeDto;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.services.DeliveryOrdersFrontService;

/**
 * The in-memory server of the front delivery service with the delivery entities in the database,
 * and what its tests share: a dish, an order type and cash to pay with, terminals, orders as a
 * terminal sends them.
 */
public final class FrontDeliveryServer {

    /**
     * Field initializers run before the constructor body, so the server is ready when the
     * constructor saves the entities.
     */
    public final TestServer server = new TestServer(DeliveryOrdersFrontService.class,
            Product.class, OrderType.class, PaymentType.class, CashPaymentType.class, AbstractDeliveryOrder.class,
            DeliveryOrder.class, DeliveryOrderDraft.class, DeliveryOrderItem.class, DeliveryPaymentItem.class,
            CashDeliveryPaymentItem.class, DeliveryOrderGuest.class, DeliveryOrderComboInfo.class, DeliveryDiscount.class,
            SurveyItemResponse.class, DeliveryCourierLocation.class, Customer.class, Street.class, City.class,
            DeliveryTerminal.class, DeliveryTerminalExchangeState.class, DeliveryStopListItem.class, Delivery.class,
            UserActionEvent.class, UserEvent.class, User.class).createSchema().loaded(0);

    public final Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
    public final Product cake = new Product(Guid.next(), ProductType.DISH, "Cake", null, null);
    public final OrderType selfService = Entity.create(OrderType.class, Guid.next());
    public final CashPaymentType cash = Entity.create(CashPaymentType.class, Guid.next());

    public FrontDeliveryServer() {
        // Names are set before the saves so that they are stored with the rows.
        selfService.setName("Pickup");
        cash.setName("Cash");
        // All four saves run in one transacted block inside the server.
        server.run(() -> server.entityManager.runTransacted(() -> {
            server.entityManager.save(tea);
            server.entityManager.save(cake);
            server.entityManager.save(selfService);
            server.entityManager.save(cash);
        }));
    }

    /** A registered delivery terminal whose plugin speaks the protocol version. */
    public DeliveryTerminal terminal(int protocolVersion) {
        // Created with default settings and named after its version, so for 7 the name is
        // "Terminal 7" and terminals of different versions can be told apart in messages.
        DeliveryTerminal terminal = DeliveryTerminal.createDeliveryTerminalWithDefaultSettings(null, null, true, false,
                "Terminal " + protocolVersion, "", null, "", null, null);
        terminal.setProtocolVersion(protocolVersion);
        // Saved through the DAO from the service locator, in a session that updates the revision.
        // The supplier returns null only because inSession needs a value.
        inSession(() -> {
            RestoServiceLocator.get(DeliveryTerminalDao.class).saveOrUpdate(terminal);
            return null;
        });
        return terminal;
    }

    /**
     * A self-service order as a terminal sends it, of one guest, with an item of each product at
     * the price and paid in cash.
     */
    public DeliveryOrderDto order(String phone, Object... productsAndPrices) {
        DeliveryOrderDto order = new DeliveryOrderDto();
        order.setDeliveryId(Guid.next());
        order.setOrderId(Guid.next());
        order.setOrderType(new OrderTypeDto(selfService.getId(), "Pickup"));
        order.setSelfService(true);
        order.setDeliveryStatus(DeliveryStatusDto.NEW);
        // Every order gets the same delivery number "17", while its ids are fresh on each call.
        order.setDeliveryNumber("17");
        order.setPhoneNumber(phone);
        // One hour (3,600,000 ms) after now, so the date lies in the future.
        order.setDeliveryDate(new Date(System.currentTimeMillis() + 3_600_000L));
        order.setPersonsCount(1);
        // The single guest that every item below is bound to.
        Guid guest = Guid.next();
        order.getDeliveryGuestItems().add(new DeliveryOrderGuestDto(guest, "Ann"));
        BigDecimal sum = BigDecimal.ZERO;
        // Arguments alternate product and price text. For example, order(phone, tea, "10.50",
        // cake, "3") gives two items and a sum of 13.50. An odd count throws
        // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        for (int i = 0; i < productsAndPrices.length; i += 2) {
            Product product = (Product) productsAndPrices[i];
            // Parsed from text so that the BigDecimal keeps exactly the digits and scale written
            // in the test.
            BigDecimal price = new BigDecimal((String) productsAndPrices[i + 1]);
            // Each item has an amount of one, the price passed in both price positions, status
            // ADDED, and is bound to the guest.
            order.getDeliveryOrderItems().add(new DeliveryOrderItemDto(Guid.next(), new ProductDto(product.getId(), product.getName()),
                    BigDecimal.ONE, price, false, price, DeliveryOrderItemStatusDto.ADDED, guest));
            // Adding the bare price gives the right total because every amount is one.
            sum = sum.add(price);
        }
        order.setOrderSum(sum);
        // One cash payment covers the whole sum, so the order total and the payments agree; all
        // five flags are false and the three extras null.
        order.getPaymentItems().add(new CashDeliveryPaymentItemDto(Guid.next(), new PaymentTypeDto(cash.getId(), "Cash"), sum,
                false, false, false, false, false, null, null, null));
        return order;
    }

    /** Runs the work in a database session of its own that updates the revision, as a @UsesDB(write) call does. */
    public <T> T inSession(Supplier<T> work) {
        return server.call(() -> HibernateSession.execAndUpdateRevision(work::get));
    }

    /** Reads in a database session of its own. */
    public <T> T read(Supplier<T> work) {
        // Same shape as inSession, but through exec, without the revision update.
        return server.call(() -> HibernateSession.exec(work::get));
    }

    /** The call fails with a message, of it or of a cause, that has the text. */
    public static void refused(String text, Callable<?> call) {
        // Only Exception is caught; an Error thrown by the call passes through unchanged.
        try {
            call.call();
        } catch (Exception expected) {
            // Walks from the caught exception down its causes. For example, a wrapper with the
            // message "call failed" around a cause with "already processed" passes for the text
            // "already processed".
            for (Throwable cause = expected; cause != null; cause = cause.getCause()) {
                // String.valueOf turns a null message into "null", so an exception without a
                // message is skipped rather than throwing, unless the text occurs in "null".
                if (String.valueOf(cause.getMessage()).contains(text)) {
                    return;
                }
            }
            // The call failed, but no message in the chain has the text; the caught exception is
            // attached as the cause.
            throw new AssertionError(text + " expected", expected);
        }
        // Reached only when the call returned normally.
        throw new AssertionError("not refused: " + text);
    }
}
