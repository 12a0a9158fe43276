/*
 * Exercises the delivery order checkers inside a test server: the compatibility check that decides
 * whether an order may go to a terminal of a given protocol version, the consistency check of an
 * order a terminal sends, the customer check, and the comparison of a terminal's reported clock
 * with the Java time zone rules. Each check runs through delivery.server.call. The expected texts
 * are built from the same localized resources the checkers use, so the tests compare whole
 * messages, several of them joined by newlines in a fixed order.
 */
package resto.frontDelivery.checkers;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalTimeZoneCheckInfo;
import resto.delivery.terminal.DeliveryTerminalTimeZoneInfo;
import resto.front.delivery.DeliveryStatus;
import resto.frontDelivery.FrontDeliveryServer;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.utils.timezone.TimeZoneUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The checks of the orders that the exchange with the terminals rests on: an order that the
 * plugin of a terminal cannot show is not sent to it, and an order a terminal sends with data the
 * server does not have is rejected with every problem named.
 */
public class DeliveryOrderCheckersTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own server and data.
     */
    private final FrontDeliveryServer delivery = new FrontDeliveryServer();

    @Test
    public void orderWithoutCustomerIsNotSentToAPluginThatCannotShowIt() {
        DeliveryOrder order = new DeliveryOrder();
        order.setId(Guid.next());
        order.setDeliveryStatus(DeliveryStatus.NEW);
        // A self-service order with no customer set is the case that protocol version 17 rejects
        // below.
        order.setSelfService(true);

        CheckerResult old = delivery.server.call(() -> IncompatibilityDeliveryOrderChecker.canProceedDelivery(order, terminal(17)));
        assertTrue(old.hasError());
        assertEquals(LocalizationUtil.getMessage(RestoServerResources.DeliveryIncompatibleReasonDeliveryWithoutCustomerNotSupported),
                old.getUserMessage());
        // The same order passes for protocol version 22, so the refusal depends only on the
        // terminal's version.
        assertFalse(delivery.server.call(() -> IncompatibilityDeliveryOrderChecker.canProceedDelivery(order, terminal(22))).hasError());

        // With a combo added, version 17 reports both reasons, the combo first, each on its own
        // line of the message.
        order.getCombos().add(new DeliveryOrderComboInfo(Guid.next()));
        assertEquals(Arrays.asList(
                LocalizationUtil.getMessage(RestoServerResources.DeliveryIncompatibleReasonComboNotSupported),
                LocalizationUtil.getMessage(RestoServerResources.DeliveryIncompatibleReasonDeliveryWithoutCustomerNotSupported)),
                Arrays.asList(delivery.server.call(() -> IncompatibilityDeliveryOrderChecker.canProceedDelivery(order, terminal(17)))
                        .getUserMessage().split("\n")));
    }

    @Test
    public void orderWithUnknownDishAndNoPhoneIsRejectedWithBothProblems() {
        // The empty phone is one of the problems; otherwise the order holds one tea for 100.
        DeliveryOrderDto order = delivery.order("", delivery.tea, "100");
        // The product has a fresh id the server does not know, and the guest id is that of the
        // order's first guest, so the item points at a guest the order has.
        DeliveryOrderItemDto unknown = new DeliveryOrderItemDto(Guid.next(), new ProductDto(Guid.next(), "Ghost"), BigDecimal.ZERO,
                BigDecimal.ONE, false, BigDecimal.ZERO, DeliveryOrderItemStatusDto.ADDED, order.getDeliveryGuestItems().get(0).getId());
        order.getDeliveryOrderItems().add(unknown);

        CheckerResult result = delivery.server.call(() -> checker().isInconsistent(order, null));

        assertTrue(result.hasError());
        // The list pins both the count and the order of the messages: the phone first, then two
        // for the unknown dish, each formatted with its name.
        assertEquals(Arrays.asList(
                LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderDoNotSpecifyPhoneNumber),
                String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderNumberOfMealsToBePositive), "Ghost"),
                String.format(LocalizationUtil.getMessage(RestoServerErrors.NoElementOfRange), "Ghost")),
                Arrays.asList(result.getUserMessage().split("\n")));
        // With a phone and only the known dish, the same kind of order passes, so the phone was
        // the base order's only problem.
        assertFalse(delivery.server.call(() -> checker().isInconsistent(delivery.order("+79001112233", delivery.tea, "100"), null))
                .hasError());
    }

    @Test
    public void itemOfAComboThatTheOrderDoesNotHaveIsRejected() {
        DeliveryOrderDto order = delivery.order("+79001112233", delivery.tea, "100");
        // The combo id is fresh and the order's combos stay empty, so the item refers to a combo
        // the order does not have.
        order.getDeliveryOrderItems().get(0).setComboId(Guid.next());

        CheckerResult result = delivery.server.call(() -> checker().isInconsistent(order, null));

        assertTrue(result.hasError());
        assertEquals(String.format(LocalizationUtil.getMessage(RestoServerErrors.OrderItemIsInNotExistingCombo), "Tea"),
                result.getUserMessage());
    }

    @Test
    public void customerWithoutNameIsRejected() {
        // An empty name is enough to reject the customer, and it yields the checker's only
        // message.
        CustomerDto nameless = new CustomerDto(Guid.next(), "");
        CheckerResult result = delivery.server.call(() -> RestoServiceLocator.get(InconsistentCustomerChecker.class).isInconsistent(nameless));
        assertEquals(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderNotSpecifyNameOfClient), result.getUserMessage());
    }

    @Test
    public void terminalClockThatDiffersFromTheZoneRulesIsReported() {
        DeliveryTerminal terminal = terminal(22);
        // Both checks get the same instant, so only the local time strings decide the outcome.
        long instant = 1_700_000_000_000L;
        terminal.setTimeZoneInfo(new DeliveryTerminalTimeZoneInfo("Europe/Moscow", "Russian Standard Time",
                new DeliveryTerminalTimeZoneCheckInfo(instant, "2023-11-15T01:13:20"),
                new DeliveryTerminalTimeZoneCheckInfo(instant, "2023-11-15T01:13:20")));
        // Both local times agree, and null means the terminal matches the Java rules.
        assertNull(TimeZoneUtils.checkDeliveryTerminalTimeZoneMatchesJava(terminal));

        terminal.setTimeZoneInfo(new DeliveryTerminalTimeZoneInfo("Europe/Moscow", "Russian Standard Time",
                new DeliveryTerminalTimeZoneCheckInfo(instant, "2023-11-15T01:13:20"),
                new DeliveryTerminalTimeZoneCheckInfo(instant, "2023-11-15T00:13:20")));
        // The second local time now differs by an hour, and the returned text quotes the
        // terminal's value.
        assertTrue(TimeZoneUtils.checkDeliveryTerminalTimeZoneMatchesJava(terminal).contains("00:13:20"));
    }

    /**
     * Built fresh on each use from the locator's services; every test calls it inside
     * delivery.server.call.
     */
    private static InconsistentDeliveryOrderChecker checker() {
        return new InconsistentDeliveryOrderChecker(RestoServiceLocator.get(EntityManager.class),
                RestoServiceLocator.get(InconsistentCustomerChecker.class), RestoServiceLocator.get(InconsistentStreetChecker.class),
                new ProductPriceListChecker(), RestoServiceLocator.get(InconsistentMarketingSourceChecker.class));
    }

    private static DeliveryTerminal terminal(int protocolVersion) {
        // A terminal with default settings, named T; only the protocol version varies between
        // tests.
        DeliveryTerminal terminal = DeliveryTerminal.createDeliveryTerminalWithDefaultSettings(null, null, true, false, "T", "", null, "",
                null, null);
        terminal.setProtocolVersion(protocolVersion);
        return terminal;
    }
}
