package resto.back.cache;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.rpc.ApiVisibleMethod;
import resto.rpc.LongPolling;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.ServiceMethodCaller;
import resto.rpc.VisibleForFront;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Данный сервис предоставляет методы для операционального получения обновлений сущностей от сервера фронта.
 * Основным методом является {@link EntitiesService#waitEntitiesUpdate(int,int,List)} — подписывается на обновления.
 * {@link EntitiesService#getEntitiesUpdate(int, List)} — получает текущие обновленные сущности
 */
@RemoteService(name = "entities")
public class EntitiesService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Ожидает обновлений сущностей. Метод подписывается обновление для запросившей стороны.
     * Возвращается коллекция обновленных сущностей.
     *
     * @param fromRevision  начальная ревизия
     * @param timeoutMillis таймаут, после которого леток сбросится при отсутствии данных
     * @param classNames    имена интересующих нас классов, обновлений которых мы ожидаем
     * @return сущности
     */
    @Op
    @LongPolling
    @NotTransacted
    @ApiVisibleMethod
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    public static EntitiesUpdate waitEntitiesUpdate(
            @Arg("fromRevision") int fromRevision,
            @Arg("timeoutMillis") int timeoutMillis,
            @Arg("classNames") @Nullable List<String> classNames
    ) {

        // Negative timeouts are rejected. Timeouts above the configured back update timeout are
        // capped to it rather than refused.
        if (timeoutMillis < 0)
            throw Exceptions.illegalArgument("Illegal parameter timeoutMillis: %d", timeoutMillis);
        int maxTimeout = RestoServiceLocator.get(RestoProperties.class).getBackUpdateTimeoutMillis();
        if (timeoutMillis > maxTimeout)
            timeoutMillis = maxTimeout;

        // Updates are selected per client type of the current caller. The value may be null.
        final String clientType = getClientType();

        UpdateManager updateManager = RestoServiceLocator.get(UpdateManager.class);
        // Blocks until data newer than fromRevision exists or the timeout passes. Reading the
        // update happens afterwards in a separate transaction, so the result may also contain
        // changes made after the wait ended.
        updateManager.waitForData(clientType, fromRevision, timeoutMillis, true);

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // A null classNames list returns updates for all classes. A list, even an empty one, goes
        // through the filtered lookup.
        EntitiesUpdate result = entityManager.callTransacted(() -> {
            if (classNames == null) {
                return updateManager.getUpdate(fromRevision, clientType, true);
            } else {
                return updateManager.getFilteredUpdate(fromRevision, ReflectionUtil.getClasses(classNames), clientType);
            }
        });
        // Logging happens only when the revision moved, which means a timeout with no changes
        // stays silent.
        if (result.getRevision() != fromRevision && LOG.isDebugEnabled()) {
            String serviceName = EntitiesService.class.getName();
            LOG.debug(String.format("Method '%s.%s' updated %d entities from revision %d to %d", serviceName, "waitEntitiesUpdate", result.size(), fromRevision, result.getRevision()));
        }
        return result;
    }


    /**
     * Получает обновления сущностей по текущей сессии. В отличие от {@link EntitiesService#waitEntitiesUpdate(int, int, List)}
     * не ожидает появления обновлений.
     *
     * @param fromRevision начальная версия сущности
     * @param classNames имя классов сущностей
     * @return  обновленные сущности
     */
    @Op
    @NotTransacted
    @ApiVisibleMethod
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED, usedImplicitly = true)
    public static EntitiesUpdate getEntitiesUpdate(
            @Arg("fromRevision") int fromRevision,
            @Arg("classNames") @Nullable List<String> classNames) {

        UpdateManager updateManager = RestoServiceLocator.get(UpdateManager.class);
        String clientType = getClientType();

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Returns immediately with whatever is newer than fromRevision, possibly nothing.
        return entityManager.callTransacted(() -> {
            if (classNames == null) {
                return updateManager.getUpdate(fromRevision, clientType, true);
            } else {
                return updateManager.getFilteredUpdate(fromRevision, ReflectionUtil.getClasses(classNames), clientType);
            }
        });
    }


    /**
     * Entities are filtered by the caller's client type.
     */
    @Op
    @ApiVisibleMethod
    public static Collection<ByValue<PersistedEntity>> getEntitiesByIds(@NotNull final @Arg("ids") List<Guid> ids) {
        UpdateManager updateManager = RestoServiceLocator.get(UpdateManager.class);
        return updateManager.getFilteredEntitiesByIds(ids, getClientType());
    }

    @Nullable
    private static String getClientType() {
        return ServiceMethodCaller.getLocalClientType();
    }
}
