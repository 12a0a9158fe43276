/*
 * Exposes GET endpoints under rmsSettings that return couriers, roles, employees, order types,
 * payment types and restaurant sections as JSON. Each handler defers to a service located when the
 * resource is instantiated, passing through createResponse for the enabled check, the database
 * session and Gson serialization.
 */
package resto.api.v1;

import static resto.api.v1.ApiDeliveryConstants.APPLICATION_JSON_UTF_8;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import resto.api.v1.iikoBizFacade.ApiOrganizationUserResponse;
import resto.core.RestoServiceLocator;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.rmsSettings.RmsSettingsService;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUserService;
import resto.iikonet.rmsSettings.paymentTypes.PaymentsTypesService;

@Path("rmsSettings")
@Produces(APPLICATION_JSON_UTF_8)
public class RmsSettingsJsonApiService extends IikoBizApiService {

  private final OrganizationUserService organizationUserService = RestoServiceLocator.get(OrganizationUserService.class);
  private final ExternalOrderService orderService = RestoServiceLocator.get(ExternalOrderService.class);
  private final PaymentsTypesService paymentsTypesService = RestoServiceLocator.get(PaymentsTypesService.class);
  private final RmsSettingsService rmsSettingsService = RestoServiceLocator.get(RmsSettingsService.class);

  @GET
  @Path("getCouriers")
  public Response getCouriers() {
    // Couriers and employees are wrapped in ApiOrganizationUserResponse, so their JSON has that
    // object's shape rather than the bare list.
    return createResponse(() -> new ApiOrganizationUserResponse(organizationUserService.getCouriers()));
  }

  @GET
  @Path("getRoles")
  public Response getRoles() { return createResponse(organizationUserService::getRoles); }

  @GET
  @Path("getEmployees")
  public Response getEmployees() {
    return createResponse(() -> new ApiOrganizationUserResponse(organizationUserService.getEmployees()));
  }

  @GET
  @Path("getOrderTypes")
  public Response getOrderTypes() {
    // Order types come from the same order service the orders endpoints use.
    return createResponse(orderService::getOrderTypes);
  }

  @GET
  @Path("getPaymentTypes")
  public Response getPaymentTypes() {
    return createResponse(paymentsTypesService::getPaymentTypes);
  }

  @GET
  @Path("getRestaurantSections")
  public Response getRestaurantSections() { return createResponse(rmsSettingsService::getRestaurantSections);  }
}
