/*
 * Exposes three GET endpoints under deliverySettings that return delivery terminals, courier
 * mobile settings and delivery restrictions as UTF-8 JSON. Each handler passes a method reference
 * of the located settings service to the inherited createResponse. That method checks the enabled
 * flag, runs the call in a database session and serializes the result with Gson.
 */
package resto.api.v1;

import static resto.api.v1.ApiDeliveryConstants.APPLICATION_JSON_UTF_8;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import resto.core.RestoServiceLocator;
import resto.iikonet.deliverySettings.DeliverySettingsService;

@Path("deliverySettings")
@Produces(APPLICATION_JSON_UTF_8)
public class DeliverySettingsJsonApiService extends IikoBizApiService {

  private final DeliverySettingsService deliverySettingsService = RestoServiceLocator.get(DeliverySettingsService.class);

  @GET
  @Path("getDeliveryTerminals")
  public Response getDeliveryTerminals() {
    return createResponse(deliverySettingsService::getDeliveryTerminals);
  }

  @GET
  @Path("getDeliveryCourierMobileSettings")
  public Response getDeliveryCourierMobileSettings() {
    return createResponse(deliverySettingsService::getDeliveryCourierMobileSettings);
  }

  @GET
  @Path("getDeliveryRestrictions")
  public Response getDeliveryRestrictions() {
    return createResponse(deliverySettingsService::getDeliveryRestrictions);
  }
}
