/*
 * Answers one remote request by gathering several kinds of delivery data into a single
 * DeliveryOrdersBrdDataLoadingResponse. The request enables each section on its own: delivery
 * orders through a nested loading request, and terminal exchange states, stop-list items and
 * terminals through revision numbers. Null means that section is skipped. Finally,
 * BrdDataLoadingService.getAllBrdData receives the same request and fills the rest of the shared
 * response object.
 */
package resto.delivery.services;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.Op;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingResponse;
import resto.delivery.services.data.DeliveryOrdersLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersLoadingResponse;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.stopList.service.DeliveryStopListService;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.delivery.terminal.service.DeliveryTerminalService;
import resto.front.delivery.service.BrdDataLoadingService;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

/**
 * Загрузка заказов и другой информации о доставках.
 *
 */
@RemoteService(name = "deliveryOrdersLoading")
public class DeliveryOrdersLoadingService {
    /**
     * Used only for the optional debug dump of the finished response.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Each section is checked on its own, so a request with every field null still returns a
     * response, filled only by getAllBrdData.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    @NotNull
    public static DeliveryOrdersBrdDataLoadingResponse getAllDeliveryOrdersBrdData(@Arg("request") @NotNull
                                                                                           DeliveryOrdersBrdDataLoadingRequest request) {

        DeliveryOrdersBrdDataLoadingResponse deliveryOrdersBrdDataLoadingResponse = new DeliveryOrdersBrdDataLoadingResponse();

        DeliveryOrdersLoadingRequest deliveryOrdersLoadingRequest = request.getDeliveryOrdersLoadingRequest();
        // Without a nested loading request, the response's orders part is never set.
        if (deliveryOrdersLoadingRequest != null) {
            final DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse
                    = DeliveryOrdersService.loadDeliveryOrders(deliveryOrdersLoadingRequest);
            deliveryOrdersBrdDataLoadingResponse.setDeliveryOrdersLoadingResponse(deliveryOrdersLoadingResponse);
        }

        Integer deliveryTerminalsExchangeStatesRevision = request.getDeliveryTerminalsExchangeStatesRevision();
        // The revision is passed through unchanged; how it limits the result is decided by
        // DeliveryTerminalService.
        if (deliveryTerminalsExchangeStatesRevision != null) {
            Collection<DeliveryTerminalExchangeState> deliveryTerminalExchangeStates
                    = DeliveryTerminalService.getDeliveryTerminalExchangeStates(deliveryTerminalsExchangeStatesRevision);

            // Relies on the response's collection getters returning non-null, mutable collections,
            // since results are appended to them in place.
            deliveryOrdersBrdDataLoadingResponse.getDeliveryTerminalsExchangeStates().addAll(deliveryTerminalExchangeStates);
        }

        Integer deliveryStopListItemsRevision = request.getDeliveryStopListItemsRevision();
        if (deliveryStopListItemsRevision != null) {
            Collection<DeliveryStopListItem> deliveryStopListItems
                    = DeliveryStopListService.getAllDeliveryStopListItems(deliveryStopListItemsRevision);

            deliveryOrdersBrdDataLoadingResponse.getDeliveryStopListItems().addAll(deliveryStopListItems);
        }

        Integer deliveryTerminalsRevision = request.getDeliveryTerminalsRevision();
        if (deliveryTerminalsRevision != null) {
            Collection<DeliveryTerminal> deliveryTerminals
                    = DeliveryTerminalService.getAllDeliveryTerminals(deliveryTerminalsRevision);

            deliveryOrdersBrdDataLoadingResponse.getDeliveryTerminals().addAll(deliveryTerminals);
        }

        // Runs last, on the already-filled response, and receives the whole request so it can read
        // its own fields.
        BrdDataLoadingService.getAllBrdData(request, deliveryOrdersBrdDataLoadingResponse);

        // The guard skips formatting the whole response with String.format unless debug logging is
        // on.
        if(LOG.isDebugEnabled()) {
            LOG.debug(String.format("DeliveryOrdersLoadingService.getAllDeliveryOrdersBrdData response: %s", deliveryOrdersBrdDataLoadingResponse));
        }

        return deliveryOrdersBrdDataLoadingResponse;
    }
}
