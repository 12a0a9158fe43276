/*
 * Asks iiko.Biz whether data exchange is allowed and keeps the verdict in a static field guarded
 * by a read-write lock that every instance shares. checkExchangeIsPossible builds a request from
 * the current department (or the corporation on a chain server), the host name, the Windows DNS
 * suffix and the license hardware id. It sends the request gzipped as JSON and caches the verdict
 * only when a response was parsed. For protocols the server marks outdated it resets the stored
 * exchange events. resetExchangeIsPossible clears the cache so that the next check contacts the
 * server again.
 */
package resto.iikonet.checkExchange;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.JsonSyntaxException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.DepartmentService;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.iikobiz.CheckExchange;
import resto.iikobiz.IikoNetCheckExchangeClient;
import resto.iikonet.GZipUtil;
import resto.iikonet.IikoBizMqReader;
import resto.iikonet.IikoNetClientException;
import resto.iikonet.IikoNetRestClient;
import resto.iikonet.dao.IikoNetDao;
import resto.iikonet.protocol.IikoBizExchangeType;
import resto.licensing.LicenseService;
import resto.replication.ServerInstance;
import resto.utils.io.SystemUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Класс позволяет проверить доступность передачи данных между Jresto и iiko.Biz
 */
public class IikoBizRestCheckExchangeClient extends IikoNetRestClient implements IikoNetCheckExchangeClient {

    @NotNull
    private final String checkExchangeAddress;
    private static final RestoLogger LOG = RestoLogger.getLogger();

    protected IikoBizRestCheckExchangeClient(RestoProperties restoProperties) {
        super(restoProperties);
        String mainUploadAddress = restoProperties.getCheckExchangeExportAddress();
        // The endpoint is the path "checkExchange/checkExchange" resolved against the configured
        // check-exchange export address.
        checkExchangeAddress = createUploadAddress("checkExchange/checkExchange", mainUploadAddress);
    }

    /**
     * The request is sent under its client id; a response that is not valid JSON raises
     * JsonSyntaxException, which checkExchangeIsPossible turns into UNKNOWN.
     */
    public CheckExchangeResult checkExchange(@NotNull CheckExchangeUploadRequest request) {
        String finalRequest = gson.toJson(request);
        String response = sendInternalGzippedData(
                checkExchangeAddress, request.getClientId(), GZipUtil.compress(finalRequest));
        return gson.fromJson(response, CheckExchangeResult.class);
    }

    /**
     * Takes the first non-blank token after the colon on the first ipconfig line whose DNS suffix
     * is not empty, e.g. "   Connection-specific DNS Suffix  . : example.local" gives
     * "example.local".
     */
    private static final Pattern DNS_SPECIFIC_SUFFIX_PATTERN = Pattern.compile(
            ".+Connection-specific DNS Suffix[ .]*:[\\t ]*([^\\s]+).?"
    );

    private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();

    /**
     * Each key is looked up in the service locator and cast to IikoBizMqReader, so every key must
     * resolve to a reader.
     */
    private static final Map<Class<?>, String> CONSUMERS = Maps.newHashMap();

    static {
        CONSUMERS.put(IikoBizMqReader.class, "Unified MQ reader");
    }

    @NotNull
    public static String getCrmIdNotNull() {
        return LicenseService.processAndGetCrmIdOfCurrentDepartment();
    }

    /**
     * Null means not yet determined; because the field is static, one verdict is shared by every
     * client instance.
     */
    @GuardedBy("RW_LOCK")
    private static CheckExchange exchangeIsPossible;

    public CheckExchange getExchangeIsPossible() {
        RW_LOCK.readLock().lock();
        try {
            return exchangeIsPossible;
        } finally {
            RW_LOCK.readLock().unlock();
        }
    }

    @Override
    public CheckExchange checkExchangeIsPossible() {
        // When the check is disabled the result is returned without touching the cache or the
        // lock.
        if (!restoProperties.isIikonetEnableExchangePossibilityCheck()) {
            return CheckExchange.CHECK_DISABLED;
        }
        String clientId = getCrmIdNotNull();
        RW_LOCK.readLock().lock();
        try {
            if (exchangeIsPossible != null) {
                return exchangeIsPossible;
            }
        } finally {
            RW_LOCK.readLock().unlock();
        }
        RW_LOCK.writeLock().lock();
        try {
            // Checked again under the write lock because another thread may have stored a verdict
            // between releasing the read lock and taking this one.
            if (exchangeIsPossible != null) {
                return exchangeIsPossible;
            }
            if (StringUtils.equals(clientId, "unknown") || StringUtils.isBlank(clientId)) {
                // This case is not cached, so every later call repeats the client-id check until a
                // usable id appears.
                return CheckExchange.NOT_ALLOWED;
            }

            CheckExchangeUploadRequest checkExchangeUploadRequest = getRequest(clientId);
            CheckExchangeResult result;
            // The remote call runs while the write lock is held, so getExchangeIsPossible and
            // concurrent checks wait until it finishes.
            try {
                result = performCheck(checkExchangeUploadRequest);
            } catch (IikoNetClientException | JsonSyntaxException ex) {
                LOG.info(String.format("JMS: exception while performing check of exchange with iiko.Biz (clientId = %s): %s", clientId, ex));
                // Transport or parse failures are not cached, so the next call tries the server
                // again.
                return CheckExchange.UNKNOWN;
            }

            // The verdict is stored before the outdated protocols are reset, so it stays cached
            // even if a reset below throws.
            exchangeIsPossible = CheckExchange.fromBoolean(result.isAllowed());

            // Для устаревших протоколов сбрасываем события обмена
            if (result.getOutdatedProtocols() != null && result.getOutdatedProtocols().length > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Outdated protocols %s, resetting exchange events.",
                            Arrays.toString(result.getOutdatedProtocols()))
                    );
                }

                // All resets run in one Hibernate session; a failure is logged with its exchange
                // type and rethrown, so later types are skipped and the exception leaves this
                // method.
                HibernateSession.exec(() -> {
                    for (IikoBizExchangeType exchangeType : result.getOutdatedProtocols()) {
                        try {
                            RestoServiceLocator.get(IikoNetDao.class).resetExchangeEvent(exchangeType);
                        } catch (Exception ex) {
                            LOG.error.format(ex, "Reset exchange event failed for %s.", exchangeType);
                            throw ex;
                        }
                    }
                });
            }

            return exchangeIsPossible;
        } finally {
            RW_LOCK.writeLock().unlock();
        }
    }

    public CheckExchangeResult performCheck(@NotNull CheckExchangeUploadRequest checkExchangeUploadRequest)
            throws IikoNetClientException, JsonSyntaxException {
        return checkExchange(checkExchangeUploadRequest);
    }

    public static CheckExchangeUploadRequest getRequest(@NotNull String crmId) {
        // A chain server describes itself by the corporation; any other server describes itself by
        // its current department.
        return ServerInstance.isChain()
                ? getChainRequest(crmId)
                : getRmsRequest(crmId);

    }

    private static CheckExchangeUploadRequest getRmsRequest(@NotNull String crmId) {
        DepartmentEntity department = DepartmentService.getCurrentDepartment();
        // The department's own reason code is used, falling back to its legal entity's code when
        // the department's is null or empty.
        String accountingReasonCode = Strings.isNullOrEmpty(department.getAccountingReasonCode())
                ? department.getJurPerson().getAccountingReasonCode()
                : department.getAccountingReasonCode();
        return new CheckExchangeUploadRequest(
                crmId,
                null,
                department.getName(),
                department.getJurPerson().getInn(),
                accountingReasonCode,
                getComputerName(),
                getSpecificDnsSuffix(),
                LicenseService.getCurrentLicenseHwId()
        );
    }

    private static CheckExchangeUploadRequest getChainRequest(@NotNull String crmId) {
        // A chain request carries no INN or reason code, only the corporation name as department
        // name.
        return new CheckExchangeUploadRequest(
                crmId,
                null,
                CorporationService.getCorporation().getName(),
                null,
                null,
                getComputerName(),
                getSpecificDnsSuffix(),
                LicenseService.getCurrentLicenseHwId()
        );
    }

    private static String getComputerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.error.format("Exception while getting computer name: %s", e.getMessage());
            // An unresolvable host yields an empty name instead of failing the whole request.
            return "";
        }
    }

    @NotNull
    private static String getSpecificDnsSuffix() {
        String specificDns = SystemUtil.callOsSpecific(
                IikoBizRestCheckExchangeClient::getSpecificDnsSuffixWindows,
                () -> ""
        );
        // Never returns null: the fallback supplier gives "" and a null result is turned into "".
        return specificDns == null ? "" : specificDns;
    }

    private static String getSpecificDnsSuffixWindows() {
        try {
            String inputStreamValue = SystemUtil.execStrict("ipconfig", "/all");
            Matcher matcher = DNS_SPECIFIC_SUFFIX_PATTERN.matcher(inputStreamValue);
            // No matching line, as when no adapter has a DNS suffix, gives an empty suffix.
            if (!matcher.find()) {
                return "";
            }
            return matcher.group(1);
        } catch (Exception e) {
            LOG.error.format("Exception while getting specific DNS suffix: %s", e.getMessage());
            return "";
        }
    }

    public void resetExchangeIsPossible() {
        RW_LOCK.writeLock().lock();
        try {
            // Takes the write lock so that no check running in parallel sees a half-made change;
            // the next checkExchangeIsPossible then calls the server again.
            exchangeIsPossible = null;
        } finally {
            RW_LOCK.writeLock().unlock();
        }
    }
    public void initializeQueues(){
        for(Map.Entry<Class<?>, String> consumerClass: CONSUMERS.entrySet()) {
            IikoBizMqReader mqReader = (IikoBizMqReader) RestoServiceLocator.get(consumerClass.getKey());
            // Readers whose channel is already open are left alone, so repeated calls do not
            // initialize them again.
            if (!mqReader.isChannelOpen()) {
                mqReader.initialize();
            }
        }
    }

}
