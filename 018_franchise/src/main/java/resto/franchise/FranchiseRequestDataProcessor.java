/*
 * Handles an incoming data request from the franchise channel by switching on its request type. A
 * nomenclature request sends the dictionaries over the internal connection group. A sales request
 * exports sales for the requested date range to that group alone. Any other type is logged as a
 * warning with a stack trace instead of being thrown, so the message is consumed without an
 * answer.
 */
package resto.franchise;

import java.util.Collections;

import resto.franchise.dto.FranchiseRequestDataDto;
import resto.franchise.dto.FranchiseRequestDataType;
import resto.utils.exceptions.EnumNotImplementedException;
import resto.utils.log4j.RestoLogger;

public class FranchiseRequestDataProcessor implements FranchiseIncomingMessageProcessor<FranchiseRequestDataDto> {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * The only group any reply goes to; the sales export wraps it in a one-element set.
     */
    private final ConnectionGroup internalConnectionGroup;

    public FranchiseRequestDataProcessor(ConnectionGroup internalConnectionGroup) {
        this.internalConnectionGroup = internalConnectionGroup;
    }

    @Override
    public void processMessage(FranchiseRequestDataDto request) {
        FranchiseRequestDataType requestType = request.getRequestType();
        LOG.info(String.format("Received iikoFranchise request for %s\n", requestType));
        switch (requestType) {
            case NOMENCLATURE:
                FranchiseJmsMessaging.serializeAndSendDictionaries(internalConnectionGroup);
                break;
            case SALES:
                FranchiseJmsMessaging.exportSalesForPeriod(
                        Collections.singleton(internalConnectionGroup), request.getDateFrom(), request.getDateTo(), null);
                break;
            default:
                EnumNotImplementedException e = new EnumNotImplementedException(requestType);
                LOG.warn.stacktrace(e);
        }
    }
}
