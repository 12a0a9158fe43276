package resto.front.delivery.service;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.front.address.dao.StreetDao;
import resto.front.customer.dao.CustomerDao;

/**
 * Fills a loading response with the customers and streets a delivery client asks for.
 */
public class BrdDataLoadingService {

    private BrdDataLoadingService() {
    }

    /**
     * Adds the customers changed after the request's customers revision and the streets changed
     * after its streets revision; a null revision adds none. The local revisions of the request are
     * handed back with them.
     */
    public static void getAllBrdData(@NotNull BrdDataLoadingRequest request, @NotNull BrdDataLoadingResponse response) {
        // Customers and streets are handled apart: either revision may be null without the other.
        Integer customersRevision = request.getCustomersRevision();
        if (customersRevision != null) {
            // Added to what the response already holds; nothing is cleared first.
            response.getCustomers().addAll(RestoServiceLocator.get(CustomerDao.class).getAllCustomers(customersRevision));
            // Copied even when null, and only when customers were asked for.
            response.setCustomersLocalRevision(request.getCustomersLocalRevision());
        }
        Integer streetsRevision = request.getStreetsRevision();
        if (streetsRevision != null) {
            response.getStreets().addAll(RestoServiceLocator.get(StreetDao.class).getAllStreets(streetsRevision));
            response.setStreetsLocalRevision(request.getStreetsLocalRevision());
        }
    }
}
