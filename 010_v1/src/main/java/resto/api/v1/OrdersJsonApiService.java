/*
 * Serves the orders endpoints: creating and pre-checking delivery orders from a JSON body, reading
 * delivery history and delivery orders, fetching one order's info and checking an address. The two
 * order-writing POSTs go through callRetry, which sets the transaction timeout, and then
 * createResponse. There the JSON is parsed into an OrderRequest, normalized in place by
 * prepareOrderRequest and passed to the order service with the internal source key. The read
 * endpoints and checkAddress use createResponse directly and set the default transaction timeout
 * themselves just before calling the service.
 */
package resto.api.v1;

import static resto.api.v1.ApiDeliveryConstants.APPLICATION_JSON_UTF_8;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.api.Required;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.orders.OrderRequest;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.utils.DateUtils;
import resto.utils.PhoneUtils;

@Path("orders")
@Produces(APPLICATION_JSON_UTF_8)
public class OrdersJsonApiService extends IikoBizApiService {

  private final ExternalOrderService orderService = RestoServiceLocator.get(ExternalOrderService.class);

  @POST
  @Path("add")
  public Response createDeliveryOrder(String orderRequestJson, @QueryParam("timeoutMs") int timeoutMs) {
    // An absent timeoutMs query parameter binds as 0, which callRetry replaces with the configured
    // default timeout.
    return callRetry(timeoutMs, () -> createDeliveryOrder(orderRequestJson));
  }

  /**
   * Private overload reached only through callRetry from the POST handler above.
   */
  private Response createDeliveryOrder(String orderRequestJson) {
    return createResponse(() -> {
      // Parsing happens inside the supplier, so a malformed body fails through createResponse's
      // logging and wrapping.
      final OrderRequest orderRequest = fromJson(orderRequestJson, OrderRequest.class);
      prepareOrderRequest(orderRequest);
      return orderService.createOrder(orderRequest, INTERNAL_RMS_API_SOURCE_KEY);
    });
  }

  /**
   * Mutates the request in place; the order is dereferenced without a null check, so every request
   * body must contain one.
   */
  private void prepareOrderRequest(OrderRequest orderRequest) {
    String orderPhone = orderRequest.getOrder().getPhone();
    // Phones use the fixed culture and the cached country code, the same normalization applied in
    // the history lookup by phone.
    orderRequest.getOrder().setPhone(PhoneUtils.normalize(orderPhone, CULTURE_NAME, getCountryPhoneCode()));

    // An order sent without an id gets a fresh random UUID before reaching the service.
    if (orderRequest.getOrder().getId() == null) {
      orderRequest.getOrder().setId(UUID.randomUUID());
    }

    // The customer is optional; its phone is normalized only when one is present.
    if (orderRequest.getCustomer() != null) {
      String customerPhone = orderRequest.getCustomer().getPhone();
      orderRequest.getCustomer().setPhone(PhoneUtils.normalize(customerPhone, CULTURE_NAME, getCountryPhoneCode()));
    }
    // A null list and an empty list both yield false here, so the loop below never sees a null
    // list.
    boolean existExternalPaymentItems = Optional.ofNullable(orderRequest.getOrder().getPaymentItems())
        .map(items -> !items.isEmpty())
        .orElse(false);
    if (existExternalPaymentItems) {
      for (DeliveryPaymentItem iikoBizPaymentItemDto : orderRequest.getOrder().getPaymentItems()) {
        // Payment items without organization details are left as they are; only those missing a
        // customer id receive a random one.
        if (iikoBizPaymentItemDto.getOrganizationDetailsInfo() != null && iikoBizPaymentItemDto.getOrganizationDetailsInfo().getCustomerId() == null) {
          iikoBizPaymentItemDto.getOrganizationDetailsInfo().setCustomerId(UUID.randomUUID());
        }
      }
    }
  }

  @GET
  @Path("deliveryHistoryByPhone")
  public Response getDeliveryHistoryByPhone(@QueryParam("phone") @Required String phone, @QueryParam("maxResults") Integer maxResults) {
    return createResponse(() -> {
      // Normalizing first lets the caller send the phone in any format PhoneUtils accepts.
      String normalizedPhoneNumber = PhoneUtils.normalize(phone, CULTURE_NAME, getCountryPhoneCode());
      applyIikoBizApiTransactionTimeout();
      return orderService.getDeliveryHistoryByPhone(normalizedPhoneNumber, maxResults);
    });
  }

  @GET
  @Path("deliveryHistory")
  public Response getDeliveryHistory(@QueryParam("customer") @Required String customerId, @QueryParam("maxResults") Integer maxResults) {
    return createResponse(() -> {
      // A malformed id makes UUID.fromString throw IllegalArgumentException, which createResponse
      // logs and wraps.
      UUID custId = UUID.fromString(customerId);
      applyIikoBizApiTransactionTimeout();
      return orderService.getDeliveryHistory(custId, maxResults);
    });
  }

  @GET
  @Path("deliveryOrders")
  public Response getDeliveryOrders(@QueryParam("deliveryTerminalId") @Nullable UUID deliveryTerminalId,
                                    @QueryParam("dateFrom") @Required String dateFromAsString,
                                    @QueryParam("dateTo") @Required String dateToAsString,
                                    @QueryParam("deliveryStatus") String deliveryStatus) {
    return createResponse(() -> {
      // Dates are parsed with the same format the Gson instance uses for response dates.
      Date dateFrom = DateUtils.parse(dateFromAsString, getJsonDateTimeFormat());
      Date dateTo = DateUtils.parse(dateToAsString, getJsonDateTimeFormat());

      // No status or an empty one gives an empty list; a given status gives a one-element list.
      List<String> statusesList = new ArrayList<>();
      if (!Strings.isNullOrEmpty(deliveryStatus)) {
        statusesList.add(deliveryStatus);
      }
      applyIikoBizApiTransactionTimeout();
      return orderService.getDeliveryOrders(deliveryTerminalId, dateFrom, dateTo, statusesList);
    });
  }

  @GET
  @Path("info")
  public Response getOrderInfo(@QueryParam("order") @Required String orderIdAsString) {
    return createResponse(() -> {
      UUID orderId = UUID.fromString(orderIdAsString);
      applyIikoBizApiTransactionTimeout();
      return orderService.getOrderInfo(orderId);
    });
  }

  @POST
  @Path("checkCreate")
  public Response checkCreateDeliveryOrder(String orderRequestJson, @QueryParam("timeoutMs") int timeoutMs) {
    return callRetry(timeoutMs, () -> checkCreateDeliveryOrder(orderRequestJson));
  }

  /**
   * Same parsing and preparation as order creation, but the service only checks the order instead
   * of creating it.
   */
  private Response checkCreateDeliveryOrder(String orderRequestJson) {
    return createResponse(() -> {
      final OrderRequest orderRequest = fromJson(orderRequestJson, OrderRequest.class);
      prepareOrderRequest(orderRequest);
      return orderService.checkCreateOrder(orderRequest, INTERNAL_RMS_API_SOURCE_KEY);
    });
  }

  @POST
  @Path("checkAddress")
  public Response checkAddressInZone(String addressJson) {
    return createResponse(() -> {
      // The address body is parsed with the shared Gson settings, including its date format.
      Address address = fromJson(addressJson, Address.class);
      applyIikoBizApiTransactionTimeout();
      return orderService.checkAddress(address, INTERNAL_RMS_API_SOURCE_KEY);
    });
  }

  /**
   * Reads the configured default on every call and sets it on the current terminal session before
   * the service work.
   */
  private static void applyIikoBizApiTransactionTimeout() {
    Integer transactionTimeout = RestoServiceLocator.get(RestoProperties.class).getDefaultIikoBizApiRequestTimeout();
    final TerminalSessionImpl terminalSession = TerminalSessionImpl.get();
    terminalSession.setTransactionTimeoutMs(transactionTimeout);
  }
}
