/*
 * Scheduled job that, once the runtime is started, exchanges messages with each configured UTM
 * connection of the departments this server handles, running one EgaisUtmProcessor per connection.
 * A chain server handles every department whose connection settings exist and are not RMS-managed;
 * a non-chain server handles only its own department, and only when its settings are RMS-managed.
 * The exchange-enabled property is read in both execute and executeForDepartment and acts as a
 * whitelist of connection FsRarId values.
 */
package resto.external.egais.transfer;

import java.io.IOException;
import java.util.Set;

import javax.ws.rs.WebApplicationException;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.RestoProperties;
import resto.chain.corporation.Department;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntityManager;
import resto.external.egais.service.EgaisLicensingHelper;
import resto.replication.ServerInstance;
import resto.util.schedule.TrackedScheduledJob;
import resto.utils.Util;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.log4j.RestoLogger;

/**
 * Джоб для обмена сообщениями с УТМ по ЕГАИС.
 */
public class EgaisUtmProcessorJob extends TrackedScheduledJob {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    protected EgaisUtmProcessorJob(@NotNull BackgroundTaskTracker tracker) {
        super(tracker);
    }

    @Override
    public void execute() {
        final Set<String> whitelist = RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeEnabled();

        // A null whitelist means no restriction, while an empty set turns exchange off for every
        // department; a non-empty set is checked per connection further down.
        if (!RestoServiceLocator.get(RuntimeManager.class).isStarted() || (whitelist != null && whitelist.isEmpty())) {
            return;
        }

        if (ServerInstance.isChain()) {
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            for (Department department : em.getAll(Department.class)) {
                // Departments without connection settings are skipped here and at the non-chain
                // check below, which is why executeForDepartment may demand non-null settings.
                if (department.getEgaisConnectionsSettings() != null && !department.getEgaisConnectionsSettings().isRmsManagedConnection()) {
                    executeForDepartment(department);
                }
            }
        } else {
            final Department department = (Department) ServerInstance.getCurrent().getRmsDepartment();
            if (department.getEgaisConnectionsSettings() != null && department.getEgaisConnectionsSettings().isRmsManagedConnection()) {
                executeForDepartment(department);
            }
        }
    }

    private static void executeForDepartment(@NotNull Department department) {
        // Throws when the settings are null; both call sites in execute check for null first.
        final EgaisConnectionsSettings connectionsSettings= Util.requireNonNull(department.getEgaisConnectionsSettings(), String.format("Department %s egaisConnectionsSettings is null", department));
        // Guard matching the filter in execute: RMS-managed settings are never processed on a
        // chain server.
        if (connectionsSettings.isRmsManagedConnection() && ServerInstance.isChain()) {
            throw RestoException.format("UTM connections %s must be run only in %s", connectionsSettings, ServerInstance.isChain() ? "Rms" : "Chain");
        }

        final Set<String> whitelist = RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeEnabled();

        for (EgaisConnectionSettings connection : connectionsSettings.getConnections()) {
            // Each connection runs in its own try block, so any failure, a missing license
            // included, is logged and the loop moves on to the next connection.
            try {
                // игнорируем данные подключения без url
                if (!StringUtils.hasText(connection.getUrl())) {
                    LOG.warn.format("Connection is not configured: %s", connection);
                    continue;
                }

                // если задан whitelist, работаем только с включённым подключением
                if (whitelist != null && !whitelist.contains(connection.getFsRarId())) {
                    LOG.warn.format("Connection is not enabled: %s", connection);
                    continue;
                }

                // The license check sits inside the loop, so an unlicensed server logs one warning
                // per configured and enabled connection.
                EgaisLicensingHelper.assertEgaisIsLicensed();
                final EgaisUtmProcessor processor = new EgaisUtmProcessor(department, connection);
                processor.execute();
                // Reports success for this connection to the same holder that classifies failures
                // in the catch block.
                RepeatExceptionHolder.INSTANCE.completed(connection);
            } catch (Exception e) {
                final String message = String.format("Failed to exchange with utm %s: %s", connection, e.getMessage());
                // When the holder reports the failure as a repeat for this connection, with
                // IOException and WebApplicationException passed as the classes to watch, only the
                // message is logged; otherwise the stack trace is included.
                if (RepeatExceptionHolder.INSTANCE.isOccurredAgain(connection, e, IOException.class, WebApplicationException.class)) {
                    LOG.warn(message + " (repeated)");
                } else {
                    LOG.warn(message, e);
                }
            }
        }
    }
}
