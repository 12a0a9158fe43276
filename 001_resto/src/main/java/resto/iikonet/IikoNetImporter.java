package resto.iikonet;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.DepartmentService;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.event.UserEventBuilder;
import resto.licensing.LicenseService;

/**
 * An exchange of one kind of data with the cloud service (nomenclature, cities, customers) for the
 * department of this server; one exchange at a time. Each exchange is recorded as a user event of
 * its type, with the attribute {@code exchangeWithIikoBizError}.
 */
public abstract class IikoNetImporter {

    private static final String ERROR_ATTRIBUTE = "exchangeWithIikoBizError";

    @NotNull
    protected final EntityManager em;

    /**
     * Held while an exchange runs.
     */
    protected final Object lock = new Object();

    protected IikoNetImporter(@NotNull EntityManager em) {
        this.em = em;
    }

    /**
     * Exchanges the data of the current department.
     */
    public void doExchange(@NotNull IikoBizExchangeParameters parameters) {
        // The lock belongs to this importer object. Exchanges through the same importer wait for
        // each other, but different importers may run at once.
        synchronized (lock) {
            // The license and the department are read inside the lock, at the moment the exchange
            // starts.
            doExchangeInDepartment(LicenseService.getLicenseId(), DepartmentService.getCurrentDepartment(), parameters);
        }
    }

    protected abstract void doExchangeInDepartment(Guid licenseId, DepartmentEntity department, IikoBizExchangeParameters parameters);

    @NotNull
    protected abstract String getUserEventType();

    protected abstract void setSpecificUserEventParameters(@NotNull UserEventBuilder builder,
                                                           @NotNull UploadRequest request,
                                                           @NotNull ReplicationResult result,
                                                           @NotNull IikoBizExchangeParameters parameters);

    /**
     * Forgets what was exchanged, so that the next exchange sends everything again.
     */
    protected abstract void resetIikoNetExchangeEvent();

    /**
     * A forced reload forgets what was exchanged before this exchange runs.
     */
    protected void handleForceReload(@NotNull IikoBizExchangeParameters parameters) {
        // The reset has to happen before the exchange, or the exchange would still skip what was
        // sent earlier.
        if (parameters.isForceReload()) {
            resetIikoNetExchangeEvent();
        }
    }

    /**
     * An answer of the service that tells of an error stops the exchange.
     */
    protected static void throwIfErrorOnIikoNet(@NotNull ReplicationResult result) {
        // This turns an error answer into an exception, so the rest of the exchange does not run.
        if (result.isError()) {
            throw new IikoNetClientException(String.format("The cloud service refused the exchange (%s): %s",
                    result.getErrorType(), result.getErrorText()));
        }
    }

    /**
     * Records a failed exchange; runs in a database session.
     */
    protected void saveFailUserEvent() {
        final UserEventBuilder builder = new UserEventBuilder(getUserEventType());
        // A failure records only the event type and the flag, with no request or answer details.
        builder.setAttribute(ERROR_ATTRIBUTE, true);
        HibernateSession.get().save(builder.getEvent());
    }

    /**
     * Records an exchange done with what was sent and answered; runs in a database session.
     */
    protected void saveUserEvent(@NotNull UploadRequest request, @NotNull ReplicationResult result,
                                 @NotNull IikoBizExchangeParameters parameters) {
        final UserEventBuilder builder = new UserEventBuilder(getUserEventType());
        // The flag is set before the subclass adds its own attributes.
        builder.setAttribute(ERROR_ATTRIBUTE, result.isError());
        setSpecificUserEventParameters(builder, request, result, parameters);
        HibernateSession.get().save(builder.getEvent());
    }
}
