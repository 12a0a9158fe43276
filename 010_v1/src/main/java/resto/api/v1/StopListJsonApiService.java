/*
 * Serves the delivery stop list as JSON at stopLists/getDeliveryStopList by delegating to the
 * located stop-list service through createResponse. The request fails when the local delivery API
 * is disabled.
 */
package resto.api.v1;

import static resto.api.v1.ApiDeliveryConstants.APPLICATION_JSON_UTF_8;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import resto.core.RestoServiceLocator;
import resto.iikonet.stopList.StopListService;

@Path("stopLists")
@Produces(APPLICATION_JSON_UTF_8)
public class StopListJsonApiService extends IikoBizApiService {

    private final StopListService stopListService = RestoServiceLocator.get(StopListService.class);

    @GET
    @Path("getDeliveryStopList")
    public Response getDeliveryStopList() {
        return createResponse(stopListService::getDeliveryStopList);
    }
}
