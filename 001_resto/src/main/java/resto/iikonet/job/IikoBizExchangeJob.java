/*
 * Runs the iikobiz exchange steps one after another on the session set up by the base class. Each
 * step is wrapped by `executeWithStatistics`, which catches and logs an Exception from the step
 * instead of rethrowing it. That lets a failing step give way to the next one. City export runs
 * only when an earlier export event is recorded. The settings sync runs only when exactly one
 * not-deleted, enabled IikoCard51Settings record exists.
 */
package resto.iikonet.job;

import com.google.common.collect.Iterables;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.chain.corporation.CorporationService;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.iikonet.cities.CityExportParameters;
import resto.iikonet.cities.CityExporter;
import resto.iikonet.cities.IikoNetCitiesExportEvent;
import resto.iikonet.customers.CustomersExchangeParameters;
import resto.iikonet.customers.CustomersExchanger;
import resto.iikonet.dao.IikoNetDao;
import resto.iikonet.iikoCard5Settings.IikoCard5SettingsController;
import resto.iikonet.iikoCard5Settings.OrganizationSettingsRequest;
import resto.iikonet.nomenclature.NomenclatureExportParameters;
import resto.iikonet.nomenclature.NomenclatureExporter;
import resto.rpc.ServiceMethodCaller;
import resto.utils.DateUtils;
import resto.utils.log4j.AccessLogger;

/**
 * Задача обмена данными с iikobiz:
 * 1 Выгрузка номенклатуры.
 * 2 Выгрузка городов.
 * 3 Обмен клиентами.
 * 4 Синхронизация настроек организации с iikoCard5.
 */
public class IikoBizExchangeJob extends AbstractIikoNetExchangeJob {
    /**
     * Service name used to look up the IikoCard5SettingsController in the service locator.
     */
    private String iikoCard5SettingsServiceName = "iikoCard5SettingsController";

    @Override
    protected void executeInternal() {
        // The DAO is fetched once and is needed only by the city export step.
        IikoNetDao iikoNetDao = RestoServiceLocator.get(IikoNetDao.class);

        exportNomenclature();
        exportCities(iikoNetDao);
        exchangeByCustomers();
        exchangeIikoCard5Settings();
    }

    @Override
    protected String getCheckExchangeClientServiceName() {
        return "iikoBizCheckExchangeClient";
    }

    @Override
    protected String getCustomersExchangerServiceName() {
        return "iikoBizCustomersExchanger";
    }

    private static void exportNomenclature() {
        executeWithStatistics("Export nomenclature",
                () -> {
                    NomenclatureExporter exporter = RestoServiceLocator.get(NomenclatureExporter.class);
                    exporter.doExchange(new NomenclatureExportParameters(false, true));
                });
    }

    private static void exportCities(@NotNull IikoNetDao iikoNetDao) {
        executeWithStatistics("Export cities",
                () -> {
                    // Автоматическая выгрузка городов выполняется, только если раньше уже была выгрузка,
                    // сделанная вручную через forceCitiesExport.jsp или back-office.
                    if (wasCitiesExportBefore(iikoNetDao)) {
                        CityExporter exporter = RestoServiceLocator.get(CityExporter.class);
                        exporter.doExchange(new CityExportParameters(false));
                    } else {
                        LOG.info("JMS: Export cities was skipped. Force export via forceCitiesExport.jsp or " +
                                "backOffice.");
                    }
                }
        );
    }

    /**
     * Проверяет, был ли раньше экспорт городов.
     */
    private static boolean wasCitiesExportBefore(IikoNetDao iikoNetDao) {
        // A null event means no city export was ever recorded, which keeps the automatic export
        // switched off.
        IikoNetCitiesExportEvent exportEvent = HibernateSession.exec(iikoNetDao::getIikoNetCitiesExportEvent);

        return exportEvent != null;
    }

    private void exchangeByCustomers() {
        executeWithStatistics("Exchange customers",
                () -> {
                    CustomersExchanger exchanger = RestoServiceLocator.getInstance()
                            .getService(CustomersExchanger.class, getCustomersExchangerServiceName());
                    exchanger.doExchange(new CustomersExchangeParameters(false, true));
                });
    }

    private void exchangeIikoCard5Settings() {
        executeWithStatistics("Exchange iikoCard5 settings",
                () -> {
                    final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
                    final List<IikoCard51Settings> iikoCard51SettingsList =
                            entityManager.getAllNotDeletedCopy(IikoCard51Settings.class);

                    // The emptiness test comes first because Guava's `getOnlyElement` throws on an
                    // empty list. It also throws on two or more elements; for example, two
                    // not-deleted records make this step fail, and that failure is logged by
                    // `executeWithStatistics`.
                    if (!iikoCard51SettingsList.isEmpty() && Iterables.getOnlyElement(iikoCard51SettingsList).isEnabled()) {
                        IikoCard5SettingsController exchanger = RestoServiceLocator
                                .getInstance()
                                .getService(IikoCard5SettingsController.class, iikoCard5SettingsServiceName);

                        // The request carries the corporation currency's minimum denomination and
                        // the transport server URI from RestoProperties.
                        exchanger.syncSettings(new OrganizationSettingsRequest(
                                CorporationService.getCorporation().getCurrency().getMinimumDenomination(),
                                RestoServiceLocator.<RestoProperties>get(RestoProperties.class).getTransportServerUri()));
                    } else {
                        // Also reached when the single record exists but is disabled.
                        LOG.info("JMS: iikoCard5Settings exchange was skipped. No IikoCard51Settings items found in " +
                                "DB. Item will be added to DB after first replication.");
                    }
                });
    }

    /**
     * Times one step and records its start and completion in the IIKO_BIZ access log together with
     * the per-call statistics. It catches only Exception, so an Error still propagates, though the
     * finally block logs the completion first.
     */
    private static void executeWithStatistics(@NotNull String taskName, @NotNull Runnable task) {
        // Statistics are initialised before the task runs so that the figures logged at completion
        // reflect this step's calls.
        ServiceMethodCaller.initCurrentCallInfoStatistics();

        final long startTime = System.nanoTime();
        final Date beginDate = new Date(startTime / DateUtils.NANOS_PER_MILLI);

        AccessLogger.IIKO_BIZ.logStart(null, taskName, taskName, beginDate, true);

        Exception exception = null;

        try {
            task.run();
        } catch (Exception e) {
            exception = e;
        } finally {
            double execTime = DateUtils.convertNanosToMillis(System.nanoTime() - startTime);
            AccessLogger.IIKO_BIZ.logCompletion(null, exception, null, taskName, taskName, beginDate, execTime,
                    ServiceMethodCaller.getCurrentCallInfoStatistics());

            // Success is logged at info level; a caught exception is logged at error level with
            // its stack trace and is not rethrown, so the caller moves on to the next step.
            if (exception == null) {
                LOG.info.format("JMS: task performed by scheduler: %s. Ttotal = %.2fms; %s.",
                        taskName,
                        execTime,
                        ServiceMethodCaller.getCurrentCallInfoStatistics());
            } else {
                LOG.error.format(exception, "JMS: task performed by scheduler: %s. Ttotal = " + "%.2fms; %s.",
                        taskName,
                        execTime,
                        ServiceMethodCaller.getCurrentCallInfoStatistics());
            }
        }
    }
}
