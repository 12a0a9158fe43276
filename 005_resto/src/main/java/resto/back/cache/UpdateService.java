package resto.back.cache;

import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.upgrade.dao.TerminalStateManager;
import resto.rpc.LongPolling;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.ServiceMethodCaller;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/**
 * Данный сервис предоставляет методы для операционального получения обновлений от сервера фронта.
 *
 * Основным методом является {@link UpdateService#getEntitiesUpdate(int, int, Boolean)} — ожидает обновлений и получает их.
 */
@Deprecated
@RemoteService(name = "update")
public class UpdateService
{
    private static final RestoLogger LOG = RestoLogger.getLogger();



    /**
     * Ожидает обновлений сущностей. Метод подписывается на обновление сущностей для запросившей стороны.
     *
     * @param fromRevision  начальная ревизия
     * @param timeoutMillis таймаут, после которого метод сбросится при отсутствии данных
     * @param sendRaw       флаг возвращать ли "сырые" сущности
     */
    @Op
    @NotTransacted
    @LongPolling
    public static void waitEntitiesUpdate(
            @Arg("fromRevision") int fromRevision,
            @Arg("timeoutMillis") int timeoutMillis,
            @Arg("useRawEntities") @Nullable Boolean sendRaw
    )
    {
        // Waits only and returns nothing. Callers must fetch the data separately. The timeout
        // rules are the same as in EntitiesService: negative values are rejected and large values
        // are capped.
        if (timeoutMillis < 0)
            throw Exceptions.illegalArgument("Illegal parameter timeoutMillis: %d", timeoutMillis);
        int maxTimeout = RestoServiceLocator.get(RestoProperties.class).getBackUpdateTimeoutMillis();
        if (timeoutMillis > maxTimeout)
            timeoutMillis = maxTimeout;

        // A null flag means non-raw entities.
        if (sendRaw == null)
            sendRaw = false;
        final String clientType = ServiceMethodCaller.getLocalClientType();

        RestoServiceLocator.get(UpdateManager.class).waitForData(clientType, fromRevision, timeoutMillis, sendRaw);
    }

    /**
     * Получает обновления сущностей.
     *
     * @param fromRevision начальная версия сущности
     * @param timeoutMillis таймаут, после которого метод сбросится при отсутствии данных
     * @param sendRaw флаг возвращать ли "сырые" сущности
     * @return  обновленные сущности
     */
    @Op
    @NotTransacted
    @LongPolling
    @IgnoreUsageCheck("RMS-57781 Перевести Front с закрытого API RPC на API V3. В рамках задачи перешли на использование EntitiesService#waitEntitiesUpdate.")
    public static EntitiesUpdate getEntitiesUpdate(
            @Arg("fromRevision") int fromRevision,
            @Arg("timeoutMillis") int timeoutMillis,
            @Arg("useRawEntities") @Nullable Boolean sendRaw)
    {
        // The terminal state event fires on every call, before waiting, even if no update follows.
        RestoServiceLocator.get(TerminalStateManager.class).fireEntitiesUpdate(fromRevision);

        if (sendRaw == null)
            sendRaw = false;

        // The wait itself repeats the timeout validation and capping.
        waitEntitiesUpdate(fromRevision, timeoutMillis, sendRaw);

        String clientType = ServiceMethodCaller.getLocalClientType();
        return getEntitiesUpdate(fromRevision, clientType, UpdateService.class.getName(), "getEntitiesUpdate", sendRaw);
    }

    /**
     * Shared by the RPC method above. serviceName and methodName are used only in the debug log
     * message.
     */
    public static EntitiesUpdate getEntitiesUpdate(
            Integer fromRevision, String clientType, String serviceName, String methodName, boolean sendRaw
    ) {

        UpdateManager updateManager = RestoServiceLocator.get(UpdateManager.class);
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Unlike EntitiesService, the caller controls the raw flag, and no class filtering is
        // available.
        EntitiesUpdate result = entityManager.callTransacted(
                () -> updateManager.getUpdate(fromRevision, clientType, sendRaw)
        );
        if (result.getRevision() != fromRevision && LOG.isDebugEnabled())
            LOG.debug(String.format("Method '%s.%s' updated %d entities from revision %d to %d", serviceName, methodName, result.size(), fromRevision, result.getRevision()));
        return result;
    }
}
