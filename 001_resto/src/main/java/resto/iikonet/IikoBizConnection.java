/*
 * Runs diagnostic checks of this server's link to iiko.biz, each returning a ConnectionTest that
 * carries a success flag, a localized message and sometimes a fail reason. The checks read
 * licensing data, the RabbitMQ URI and connection from the injected worker, the REST
 * check-exchange client, stored export events and external hierarchies. testExternalMenu folds the
 * newest menu modification date and highest revision into static fields. testNomenclatureUpload
 * reads that date to warn when the menu changed after the last nomenclature exchange, so the
 * warning can only appear after testExternalMenu has run. These static fields are shared by every
 * instance, and nothing here resets them.
 */
package resto.iikonet;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rabbitmq.client.PossibleAuthenticationFailureException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.back.store.api.ExternalHierarchy;
import resto.brand.out.BrandInfo;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.service.DeliveryTerminalService;
import resto.iikobiz.CheckExchange;
import resto.iikobiz.registration.IikoBizRegistrationDto;
import resto.iikobiz.testConnection.ConnectionFailReason;
import resto.iikobiz.testConnection.ConnectionTest;
import resto.iikobiz.testConnection.ConnectionTestType;
import resto.iikobiz.testConnection.IIikoBizConnection;
import resto.iikonet.checkExchange.CheckExchangeResult;
import resto.iikonet.checkExchange.CheckExchangeUploadRequest;
import resto.iikonet.checkExchange.IikoBizRestCheckExchangeClient;
import resto.iikonet.cities.IikoNetCitiesExportEvent;
import resto.iikonet.customers.CustomersExchangeEvent;
import resto.iikonet.customers.IikoBizCustomersExchangeEvent;
import resto.iikonet.nomenclature.IikoNetNomenclatureExportEvent;
import resto.licensing.ExternalConnectionChecker;
import resto.licensing.LicenseService;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.DateUtils;
import resto.utils.collect.OrderingUtil;
import resto.utils.log4j.RestoLogger;

import tools.rabbitmq.RabbitMqSender;

/**
 * Выполняет тестирование связи со стороны iiko.
 *
 */
public class IikoBizConnection implements IIikoBizConnection {

    private final static RestoLogger LOG = RestoLogger.getLogger();

    private static final String CHECK_EXCHANGE_QUEUE = "iikonet.check.upload";
    /**
     * Payload of the RabbitMQ round trip; the test passes only when the reply is exactly this
     * string.
     */
    private static final String TEST_MESSAGE = "test";

    /**
     * Passed as the time-to-live argument of the RabbitMQ request-response call in
     * testRabbitMqConnection.
     */
    private static final long RABBITMQ_TEST_TIME_TO_LIVE = 30000L;
    private static final long IIKOBIZ_TEST_TIME_TO_LIVE = 10000L;

    private static final Pattern RABBIT_MQ_URI_PATTERN = Pattern.compile("^(amqp|amqps):\\/\\/.+:.+@(.+:\\d+)$");

    /**
     * Date format for every date shown in test messages; callers print "NULL" instead of passing a
     * null date.
     */
    private static final FastDateFormat SIMPLE_DATE_FORMAT = DateUtils.DATETIME_FORMAT_WITH_SECONDS;

    /**
     * Классы и соответствующие им дружелюбные названия критических потребителей iiko.biz, наличие которых надо проверять.
     */
    private final static Map<Class<?>, String> CONSUMERS = Maps.newHashMap();
    static {
        // testConsumersHealth casts the service found for each key to IikoBizMqReader, so any
        // class added here must resolve to an IikoBizMqReader or the cast throws
        // ClassCastException.
        CONSUMERS.put(IikoBizMqReader.class, "Unified MQ reader");
    }


    /**
     * Null until testExternalMenu sees a hierarchy with a modified date, and the revision stays -1
     * until a hierarchy has been read; the values then only move upward across calls.
     */
    private static Date externalMenuLastModified = null;
    private static int externalMenuRevision = -1;

    /**
     * Supplies both the URI string used for the message and the live connection used for the
     * RabbitMQ round trip.
     */
    private final IikoBizConnectionWorker connectionWorker;
    private final RestoProperties restoProperties;

    public IikoBizConnection(@NotNull IikoBizConnectionWorker connectionWorker, @NotNull RestoProperties restoProperties) {
        this.connectionWorker = connectionWorker;
        this.restoProperties = restoProperties;
    }

    /**
     * Stamps a message with the current time so the user can see when the check ran; it is
     * embedded in the success and forbidden-exchange messages.
     */
    private static String getCheckImplementedTimeDescription() {
        final Date now = Calendar.getInstance().getTime();
        return LocalizationUtil.getMessage(RestoServerResources.LAST_CHECK_AT, now);
    }

    /**
     * Shared by the nomenclature, customers and cities checks; a missing exchange date prints as
     * "NULL", and the revision is printed as stored.
     */
    private static String getLastExchangeDescription(@NotNull IikoNetExchangeEvent exchangeEvent) {
        return LocalizationUtil.getMessage(RestoServerResources.LAST_EXCHANGE_AND_REVISION,
                exchangeEvent.getLastExchangeDate() != null ? SIMPLE_DATE_FORMAT.format(exchangeEvent.getLastExchangeDate()) : "NULL",
                exchangeEvent.getLastExportedRevision());
    }

    /**
     * Возвращает период проверки обмена с iiko.biz в секундах.
     * @return период проверки обмена с iiko.biz в секундах.
     */
    public long getReplicationWithIikobizPeriod() {
        return RestoServiceLocator.get(RestoProperties.class).getReplicationWithIikobizPeriodInSeconds();
    }

    public int getIikoBizCustomersReplicationBatchSize() {
        return RestoServiceLocator.get(RestoProperties.class).getIikoBizCustomersReplicationBatchSize();
    }

    public boolean isReplicationWithIikobizEnabled() {
        return RestoServiceLocator.get(RestoProperties.class).isReplicationWithIikobizEnabled();
    }

    /**
     * Проверка установки активации в iikoNet
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testCrmId() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.CRM_ID_CHECK);
        // Fails when the CRM id is the literal "unknown" or empty; any other value counts as an
        // activated installation.
        connectionTest.setSuccess(!StringUtils.equals(IikoBizRestCheckExchangeClient.getCrmIdNotNull(),
                "unknown") &&
                !StringUtils.isEmpty(IikoBizRestCheckExchangeClient.getCrmIdNotNull()));
        return connectionTest;
    }

    /**
     * Проверка получения HWId
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testHardwareId() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.HARDWARE_ID_CHECK);
        // StringUtils.isEmpty treats null as empty, so a license without a hardware id fails
        // rather than throwing.
        connectionTest.setSuccess(!StringUtils.isEmpty(LicenseService.getCurrentLicenseHwId()));
        return connectionTest;
    }

    /**
     * Проверка доступности RabbitMQ на стороне iiko
     *
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testRabbitMqConnection() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.RABBIT_MQ_CONNECTION);
        final String rabbitMqUri = connectionWorker.getUriString();
        // find() with the pattern's anchors must match the whole URI. When it does not match,
        // mqInfo becomes the wrong-address message, but the send below is still attempted.
        final Matcher matcher = RABBIT_MQ_URI_PATTERN.matcher(rabbitMqUri);
        boolean isSuccessfullyMatched = matcher.find();
        final String mqInfo = isSuccessfullyMatched ?
                LocalizationUtil.getMessage(RestoServerResources.MQ_INFO, matcher.group(2), matcher.group(1)) :
                LocalizationUtil.getMessage(RestoServerResources.WRONG_MQ_ADDRESS);

        try {
            final String crmId = LicenseService.processAndGetCrmIdOfCurrentDepartment();
            // With CRM id "42" this becomes "iikonet.42.testConnection"; the same string is passed
            // as the destination and as the last send argument.
            final String destination = String.format("iikonet.%s.testConnection", crmId);
            final RabbitMqSender sender = new RabbitMqSender(restoProperties);
            final String responseMessage = sender.sendRequestAndReceiveResponse(
                    connectionWorker.getConnection(),
                    destination,
                    TEST_MESSAGE,
                    RABBITMQ_TEST_TIME_TO_LIVE,
                    destination);
            // StringUtils.equals is null-safe, so a missing reply fails the test instead of
            // throwing.
            connectionTest.setSuccess(StringUtils.equals(responseMessage, TEST_MESSAGE));
            connectionTest.setMessage(mqInfo);
        }
        catch (RestoException e) {
            // Searches the cause chain for an authentication failure so wrong credentials get
            // their own message and reason instead of a generic connection failure.
            if (RestoException.getCauseOfType(e, PossibleAuthenticationFailureException.class) != null) {
                connectionTest.fail(
                        LocalizationUtil.getMessage(RestoServerResources.WRONG_MQ_LOGIN_PASSWORD,
                                e.getMessage(),
                                getCheckImplementedTimeDescription(),
                                BrandInfo.CLOUD_API_LEGACY),
                        ConnectionFailReason.RABBIT_MQ_AUTHENTICATION);
            } else {
                connectionTest.fail(e.getMessage(), ConnectionFailReason.RABBIT_MQ_CONNECTION);
            }
            LOG.warn.format(e, "Connection to iiko.biz url %s failed", mqInfo);
            // The URI info is appended after the failure text only on this path; the catch below
            // reports just the exception message.
            connectionTest.appendMessage(mqInfo);
        }
        catch (URISyntaxException | IOException | KeyManagementException | TimeoutException | NoSuchAlgorithmException e) {
            // Errors from building the URI, opening the connection, TLS setup or waiting for the
            // reply are logged and reported with their raw message.
            LOG.warn.format(e, "Connection to RabbitMQ %s failed", mqInfo);
            connectionTest.fail(e.getMessage(), ConnectionFailReason.RABBIT_MQ_CONNECTION);
        }
        return connectionTest;
    }

    /**
     * Проверка проверочной выгрузки в iiko.biz
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testIikoBizExchangeIsPossible() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.IIKO_BIZ_EXCHANGE);

        final String crmId = LicenseService.processAndGetCrmIdOfCurrentDepartment();
        // A missing CRM id is replaced by "0" so a request can still be built and sent.
        final CheckExchangeUploadRequest checkExchangeUploadRequest = IikoBizRestCheckExchangeClient.getRequest(crmId != null? crmId : "0");
        final IikoBizRestCheckExchangeClient client = RestoServiceLocator.getInstance().getService(IikoBizRestCheckExchangeClient.class, "iikoBizCheckExchangeClient");
        try {
            final CheckExchangeResult result = client.performCheck(checkExchangeUploadRequest);
            final CheckExchange exchangeIsPossible = CheckExchange.fromBoolean(result.isAllowed());

            if (exchangeIsPossible == CheckExchange.ALLOWED) {
                connectionTest.setSuccess(true);
                connectionTest.setMessage(getCheckImplementedTimeDescription());
            }
            else {
                final String message = LocalizationUtil.getMessage(RestoServerResources.IIKOBIZ_EXCHANGE_IS_FORBIDDEN,
                        result.getErrorText(), getCheckImplementedTimeDescription(), BrandInfo.CLOUD_API_LEGACY);
                // Failure without a reason. When the organization is not created, the reason is
                // set below whichever branch ran here.
                connectionTest.fail(message, null);
            }

            // Registration details are attached only when the service reports the organization as
            // created. Otherwise ORGANIZATION_IS_NOT_REGISTERED is recorded, even after an allowed
            // exchange.
            if (result.isOrganizationCreated()) {
                connectionTest.setIikoBizRegistrationInfo(
                        new IikoBizRegistrationDto(
                                result.getOrganizationName(),
                                result.getAddress(),
                                result.getCurrencyIsoName(),
                                result.getAdministratorName(),
                                result.getEmail()) );
            }
            else {
                connectionTest.setConnectionFailReason(ConnectionFailReason.ORGANIZATION_IS_NOT_REGISTERED);
            }
        } catch (RestoException ex) {
            // Only the direct cause is inspected: a ConnectException maps to RMS_API_CONNECTION, a
            // TimeoutException to TIMEOUT, and anything else leaves the reason null.
            if (ex.getCause() instanceof ConnectException) {
                connectionTest.fail(ex.getMessage(), ConnectionFailReason.RMS_API_CONNECTION);
            } else  if (ex.getCause() instanceof TimeoutException) {
                connectionTest.fail(ex.getMessage(), ConnectionFailReason.TIMEOUT);
            }else {
                connectionTest.fail(ex.getMessage(), null);
            }
        } catch (IikoNetClientException e) {
            // Client errors are logged only at debug level and then reported as an RMS API
            // connection failure.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cannot check is exchange with iiko.biz is possible", e);
            }
            connectionTest.fail(e.getMessage(), ConnectionFailReason.RMS_API_CONNECTION);
        }

        return connectionTest;
    }

    /**
     * Проверка наличия лицензии колл-центра или 1 зарегистрированного в ресто устройства
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testLicenseOrDeliveryTerminal() {
        final ConnectionTest connectionTest = new ConnectionTest();
        // A call-center license passes at once without querying terminals.
        if (DeliveryTerminalService.isCallCenter()) {
            connectionTest.setSuccess(true);
            connectionTest.setMessage(
                    LocalizationUtil.getMessage(RestoServerResources.IIKO_CALL_CENTER_LICENSED, BrandInfo.CALL_CENTER_APP_WIN));
            return connectionTest;
        }

        // Counts terminals that are both not deleted and registered.
        final Collection<DeliveryTerminal> deliveryTerminals = HibernateSession.get().createCriteria(DeliveryTerminal.class)
                .add(DeliveryTerminal.DELETED.isEqualTo(false))
                .add(DeliveryTerminal.REGISTERED.isEqualTo(true))
                .list();

        // Exactly one terminal passes. Zero fails, and so do two or more, which get the same
        // no-license-or-terminal message.
        if (deliveryTerminals.size() == 1) {
            connectionTest.setSuccess(true);
            connectionTest.setMessage(LocalizationUtil.getMessage(RestoServerResources.SINGLE_REGISTERED_TERMINAL_EXISTS));

            return connectionTest;
        }
        else {
            connectionTest.fail(LocalizationUtil.getMessage(RestoServerResources.NO_CALLCENTER_LICENSE_OR_NO_TERMINAL, BrandInfo.CALL_CENTER_APP_WIN), null);

            return connectionTest;
        }
    }

    /**
     * Проверка здоровья потребителей RabbitMQ, которые необходимы для получения нотификейшена из iiko.biz
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testConsumersHealth() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.CONSUMERS_HEALTH);

        final StringBuilder sb = new StringBuilder();

        // The loop only ever clears the success flag, so the outcome depends on the success state
        // a new ConnectionTest starts with. Each dead consumer adds one line to the message.
        for (Map.Entry<Class<?>, String> consumerClass : CONSUMERS.entrySet()) {
            IikoBizMqReader mqReader = (IikoBizMqReader) RestoServiceLocator.get(consumerClass.getKey());

            if (!mqReader.isChannelOpen()) {
                connectionTest.setSuccess(false);

                String displayClassName = consumerClass.getValue();
                sb.append(LocalizationUtil.getMessage(RestoServerResources.CONSUMER_IS_NOT_ALIVE, displayClassName)).append("\n");
            }
        }

        if (connectionTest.isSuccess()) {
            // Reports how many consumers were checked, currently the size of CONSUMERS.
            connectionTest.setMessage(LocalizationUtil.getMessage(RestoServerResources.ALL_CONSUMERS_ARE_ACTIVE, CONSUMERS.size()));
        } else {
            connectionTest.appendMessage(sb.toString());
        }

        return connectionTest;
    }

    /**
     * Проверка доступности актуальной внешней номенклатуры
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testExternalMenu() {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final ConnectionTest connectionTest = new ConnectionTest();

        // Each hierarchy's date and revision are folded into the static maximums before the
        // emptiness check. The method returns at the first hierarchy without products, so later
        // hierarchies are not folded in on that call. With no hierarchies at all, the check passes
        // and shows the stored values, which are "NULL" and -1 if nothing has been read yet.
        for (ExternalHierarchy hierarchy : em.getAll(ExternalHierarchy.class)) {
            // With nulls ranked first, null is the smallest value, so a stored null and a
            // hierarchy date D give D, and a null hierarchy date never lowers a stored date.
            externalMenuLastModified = OrderingUtil.naturalNullsFirst().max(externalMenuLastModified, hierarchy.getModified());
            externalMenuRevision = Math.max(externalMenuRevision, hierarchy.getRevision());

            if (hierarchy.getAllProducts().isEmpty()) {
                connectionTest.fail(LocalizationUtil.getMessage(RestoServerResources.EXTERNAL_MENU_EMPTY), null);

                return connectionTest;
            }
        }

        connectionTest.setSuccess(true);
        final String message = LocalizationUtil.getMessage(RestoServerResources.LAST_CHANGES,
                externalMenuLastModified != null ? SIMPLE_DATE_FORMAT.format(externalMenuLastModified) : "NULL",
                externalMenuRevision);
        connectionTest.setMessage(message);

        return connectionTest;
    }

    /**
     * Проверка возможности загрузки номенклатуры
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testNomenclatureUpload() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.NOMENCLATURE_UPLOAD);

        final Collection<IikoNetNomenclatureExportEvent> nomenclatureExportEvents =
                TypedCriteria.forClass(IikoNetNomenclatureExportEvent.class).list();

        // No stored export event means nomenclature has never been uploaded.
        if (nomenclatureExportEvents.isEmpty()) {
            connectionTest.fail(LocalizationUtil.getMessage(RestoServerResources.NOMENCLATURE_NOT_UPLOADED), null);
            return connectionTest;
        }

        // The query has no ordering, so which event counts as first is up to the database.
        final IikoNetNomenclatureExportEvent nomenclatureExportEvent = Iterables.get(nomenclatureExportEvents, 0);
        connectionTest.setSuccess(true);
        connectionTest.setMessage(getLastExchangeDescription(nomenclatureExportEvent));

        // Adds a warning when the menu date recorded by testExternalMenu is later than the last
        // nomenclature exchange. Both dates must be known, so before testExternalMenu has run no
        // warning is added.
        if (externalMenuLastModified != null && nomenclatureExportEvent.getLastExchangeDate() != null &&
                externalMenuLastModified.after(nomenclatureExportEvent.getLastExchangeDate())) {
            connectionTest.appendMessage(LocalizationUtil.getMessage(RestoServerResources.EXTERNAL_MENU_WAS_MODIFIED));
        }

        return connectionTest;

    }

    /**
     * Проверка возможности загрузки базы клиентов
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testCustomersExchange() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.CUSTOMER_EXCHANGE);

        final CustomersExchangeEvent customersExchangeEvent =
                TypedCriteria.forClass(IikoBizCustomersExchangeEvent.class).uniqueResult();

        // No customers exchange event is treated as customers never uploaded.
        if (customersExchangeEvent == null) {
            connectionTest.fail(LocalizationUtil.getMessage(RestoServerResources.CUSTOMERS_NOT_UPLOADED), null);
            return connectionTest;
        }

        connectionTest.setSuccess(true);
        connectionTest.setMessage(getLastExchangeDescription(customersExchangeEvent));

        return connectionTest;
    }

    /**
     * Проверка возможности загрузки городов/регионов/улиц
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testStreetsUpload() {
        final ConnectionTest connectionTest = new ConnectionTest(ConnectionTestType.CITIES_STREETS_REGIONS_UPLOAD);

        final Collection<IikoNetCitiesExportEvent> citiesExportEvents =
                TypedCriteria.forClass(IikoNetCitiesExportEvent.class).list();

        // As with nomenclature, an empty event list means cities, regions and streets were never
        // exported.
        if (citiesExportEvents.isEmpty()) {
            connectionTest.fail(LocalizationUtil.getMessage(RestoServerResources.CITIES_NOT_UPLOADED), null);
            return connectionTest;
        }

        // The first event in unordered query order supplies the date and revision shown.
        final IikoNetCitiesExportEvent citiesExportEvent = Iterables.get(citiesExportEvents, 0);
        connectionTest.setSuccess(true);
        connectionTest.setMessage(getLastExchangeDescription(citiesExportEvent));

        return connectionTest;
    }

    /**
     * Проверка, доступен ли MQ checker
     * @return сообщение об успешности выполнения теста
     */
    @Override
    public ConnectionTest testMqChecker() {
        // The test starts as passed and fails only when the checker throws a RestoException, whose
        // message becomes the failure text; other exceptions propagate to the caller.
        final ConnectionTest connectionTest = new ConnectionTest();
        connectionTest.setSuccess(true);

        try {
            ExternalConnectionChecker.assertWorkWithIikoBiz();
        } catch (RestoException e) {
            connectionTest.fail(e.getMessage(), null);
        }

        return connectionTest;
    }
}
