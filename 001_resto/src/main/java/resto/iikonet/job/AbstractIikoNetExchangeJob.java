/*
 * Provides the shared start-up for scheduled iikobiz exchange jobs. `execute` builds a terminal
 * session for the predefined delivery user and binds it to the current thread. It then runs the
 * subclass's `executeInternal` only if iikobiz work is permitted and the exchange check allows it.
 * The session is released in a finally block. Subclasses supply the work and the service names
 * used to look up the check-exchange client and the customers exchanger.
 */
package resto.iikonet.job;

import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PredefinedGuids;
import resto.front.User;
import resto.iikobiz.CheckExchange;
import resto.iikobiz.IikoNetCheckExchangeClient;
import resto.iikonet.checkExchange.IikoBizRestCheckExchangeClient;
import resto.licensing.ExternalConnectionChecker;
import resto.permissions.UserAuthorizer;
import resto.utils.log4j.RestoLogger;

public abstract class AbstractIikoNetExchangeJob implements StatefulJob {
    protected final static RestoLogger LOG = RestoLogger.getLogger(AbstractIikoNetExchangeJob.class);

    @Override
    public void execute(JobExecutionContext context) {
        // The user is loaded and the session is built before the try block, so a failure here
        // leaves no thread session behind to clean up.
        final User user = RestoServiceLocator
                .get(EntityManager.class)
                .getStrict(User.class, PredefinedGuids.USER_DELIVERY.getId());

        final TerminalSessionImpl session = new TerminalSessionImpl();
        session.back().authorize(new UserAuthorizer(user));
        session.setClientType("DELIVERY");
        // The session is bound to the current thread so that code called from `executeInternal`
        // runs as the delivery user.
        TerminalSessionImpl.setSession(session);

        try {
            // The early returns still pass through the finally block, so the thread-bound session
            // is released on every path.
            if (!ExternalConnectionChecker.canWorkWithIikoBiz()) {
                return;
            }

            // The exchange permission is queried only after the connection check passes.
            if (!isCheckExchangePossible()) {
                return;
            }

            executeInternal();
        } finally {
            // Clears the thread-bound session so that the scheduler thread does not keep the
            // delivery user for later work.
            TerminalSessionImpl.forgetLocally();
        }
    }

    /**
     * Subclass hook holding the actual exchange work. It runs only after both checks in `execute`
     * have passed.
     */
    protected abstract void executeInternal();

    protected abstract String getCheckExchangeClientServiceName();

    /**
     * The base class only declares this service name; subclasses use it to look up their customers
     * exchanger.
     */
    protected abstract String getCustomersExchangerServiceName();

    /**
     * Looks up the check client by the subclass's service name and maps its verdict to a boolean.
     * ALLOWED and CHECK_DISABLED give true; UNKNOWN and NOT_ALLOWED give false. Each outcome is
     * logged, with the CRM id included for all but CHECK_DISABLED.
     */
    protected boolean isCheckExchangePossible() {
        String crmId = IikoBizRestCheckExchangeClient.getCrmIdNotNull();

        final IikoNetCheckExchangeClient checkExchangeClient =
                RestoServiceLocator
                        .getInstance()
                        .getService(IikoNetCheckExchangeClient.class, getCheckExchangeClientServiceName());

        final CheckExchange checkExchange = checkExchangeClient.checkExchangeIsPossible();

        boolean isPossible;

        if (checkExchange == CheckExchange.ALLOWED) {
            LOG.info(String.format("JMS: Exchange with IIKOBIZ is allowed (clientId = %s): nomenclature and cities export, " +
                    "customers exchange to be done...", crmId));
            isPossible = true;
        } else if (checkExchange == CheckExchange.CHECK_DISABLED) {
            LOG.info("JMS: Check of exchange with IIKOBIZ is disabled: nomenclature and cities export, customers " +
                    "exchange to be done...");
            isPossible = true;
        } else if (checkExchange == CheckExchange.UNKNOWN) {
            LOG.info(String.format("JMS: Check of exchange with IIKOBIZ failed (clientId = %s): nomenclature and cities export, " +
                    "customers exchange won't run.", crmId));
            isPossible = false;
        } else if (checkExchange == CheckExchange.NOT_ALLOWED) {
            LOG.info(String.format("JMS: Exchange with IIKOBIZ is not allowed (clientId = %s): nomenclature and cities export," +
                    " customers exchange won't run.", crmId));
            isPossible = false;
        } else {
            // Reached only for a CheckExchange constant that has no branch above.
            throw new EnumConstantNotPresentException(CheckExchange.class, checkExchange.toString());
        }

        return isPossible;
    }
}
