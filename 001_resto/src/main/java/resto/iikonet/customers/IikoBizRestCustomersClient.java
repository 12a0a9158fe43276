/*
 * Sends customers to the cloud service at rmsExchange/exchangeCustomers as gzipped JSON, and
 * returns the answer with the customers the service sends back. Errors of the HTTP call come from
 * the parent class.
 */
package resto.iikonet.customers;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.iikonet.authorization.IikoBizRestAuthorizationClient;

/**
 * Sends customers to the cloud service and takes those it sends back (at the nomenclature export
 * address).
 */
public class IikoBizRestCustomersClient extends IikoBizRestAuthorizationClient {

    @NotNull
    private final String customersUploadAddress = createUploadAddress("rmsExchange/exchangeCustomers", mainUploadAddress);

    protected IikoBizRestCustomersClient(RestoProperties restoProperties) {
        super(restoProperties);
    }

    @NotNull
    public CustomersReplicationResult sendCustomers(@NotNull CustomersUploadRequest request) {
        // This form of the call waits the default time for the answer: 60 seconds, converted from
        // milliseconds.
        final CustomersReplicationResult result = sentGzippedDataWithStatistics(request, customersUploadAddress,
                CustomersReplicationResult.class);
        // A null answer, for example from an empty body, becomes an error rather than a null
        // result.
        if (result == null) {
            throw RestoException.format("Customers replication result is null");
        }
        return result;
    }
}
