/*
 * Accepts agent requests over HTTP as XML, registers or updates the matching Agent entity, runs
 * the request through AgentQueue and writes the XML ServerResponse back. A static map of per-agent
 * statistics, locked by synchronizing on the map, records in-flight request counts, the second of
 * the last request and the clock offset; processRequest updates it around each request. After
 * entities load, a periodic task reads those statistics. Once an agent goes quiet, the task marks
 * it deleted if it has devices, or removes it and its statistics if it has none. Loopback
 * addresses reported by agents are rewritten to another host both on the way in and on lookup.
 */
package resto.devices.agent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

import resto.RestoProperties;
import resto.RestoRuntimeManager;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.devices.AgentDevice;
import resto.devices.Terminal;
import resto.rpc.ServicesServlet;
import resto.utils.FileUtil;
import resto.utils.log4j.RestoLogger;
import resto.web.RestoServlet;

/** Сервлет Resto Agent Service. */
public class AgentServlet extends RestoServlet {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * An agent counts as offline once no request is in flight and more than this many seconds have
     * passed since its last request started or finished.
     */
    private static final int AGENT_OFFLINE_TIMEOUT_SEC = 10;

    /**
     * Keyed by agent id and filled lazily by getStatistics; it lives only in memory, so it starts
     * empty on each server start.
     */
    private static final Map<Guid, AgentStatistics> AGENT_STATISTICS = new HashMap<Guid, AgentStatistics>();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // In DB-shrink exclusive mode neither the later startup nor the expiration task is set up;
        // scheduling is handed to the entity-load listener rather than done here.
        if (!RestoServiceLocator.get(RestoProperties.class).isDbShrinkExclusiveMode()) {
            RestoServiceLocator.get(RuntimeManager.class).startupLater(true);
            RestoServiceLocator.get(EntityManager.class).addEntityLoadListener(() -> scheduleAgentExpirationTask());
        }
    }

    // Каждые 15 с (первый раз через 30 с) удаляет мертвых агентов из базы и шлет сообщения в лог.

    private static void scheduleAgentExpirationTask() {
        final ScheduledFuture<?> task = RestoServiceLocator.get(RuntimeManager.class).scheduleAtFixedRate(() -> {
            RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("AgentServlet.deleteDeadAgents");

            try {
                // While the runtime is not working a tick does nothing, and the check is simply
                // repeated on the next period.
                if (!RestoServiceLocator.get(RestoRuntimeManager.class).isWorking()) {
                    return;
                }

                // All deletions and deletion marks of one tick run inside a single transaction.
                RestoServiceLocator.get(EntityManager.class).runTransacted(() -> deleteDeadAgents());
            } catch (Throwable e) {
                LOG.error.format(e, "Internal error");
            }
        }, 30000/*initialDelay*/, 15000/*period*/);
        // The future is cancelled with interruption on shutdown, so the periodic task stops
        // together with the runtime.
        RestoServiceLocator.get(RuntimeManager.class).addShutdownListener(() -> task.cancel(true));
    }

    private static void deleteDeadAgents() {
        // Walks a fresh HashSet from getAgentList, so deleting entities inside the loop does not
        // change the collection being walked.
        for (final Agent a : getAgentList()) {
            // For an agent with no request since the server started, this creates an entry whose
            // last time is 0, so the agent is treated as dead on this tick.
            final AgentStatistics statistics = getStatistics(a.getId());

            // Считаем, что агент жив, если:
            // 1. У него есть запрос в обработке
            // 2. Агент передавал что-то в базу менее X секунд назад
            if (statistics.getRequestCount() > 0) {
                // Агент точно жив: его запрос сейчас обрабатывается.
                continue;
            }
            // Seconds since the last request: with now at 1000 s, a last time of 995 gives 5 and
            // the agent stays alive; 989 gives 11, which is over the 10 s limit.
            if (System.currentTimeMillis() / 1000 - statistics.getLastRequestTime() <= AGENT_OFFLINE_TIMEOUT_SEC) {
                // Агент недавно делал запросы.
                continue;
            }

            // Агент мертв.

            if (hasDevices(a)) {
                // Only the first marking logs; an agent that is already marked stays as it is
                // until it reconnects, and processRequest then clears the mark.
                if (!a.isDeleted()) {
                    // Если есть привязанные устройства, помечаем агента удаленным.
                    a.markDeleted();
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Agent: " + a.getId() + " (" + a.getName() + ") did not connect for more than " +
                                AGENT_OFFLINE_TIMEOUT_SEC +
                                " seconds. It has devices and so it was marked as deleted.");
                    }
                }
            } else {
                // Without devices the entity is removed outright, and its in-memory statistics are
                // dropped as well.
                a.delete();
                onAgentDeleted(a);
                if (LOG.isInfoEnabled()) {
                    LOG.info("Agent: " + a.getId() + " (" + a.getName() + ") did not connect for more than " +
                            AGENT_OFFLINE_TIMEOUT_SEC +
                            " seconds. It has no devices, so it was deleted.");
                }
            }
        }
    }

    /**
     * Creates the entry on first use, so callers always get a non-null object; the lock makes the
     * check and the insert one step across threads.
     */
    private static AgentStatistics getStatistics(Guid id) {
        synchronized (AGENT_STATISTICS) {
            if (!AGENT_STATISTICS.containsKey(id)) {
                AGENT_STATISTICS.put(id, new AgentStatistics());
            }

            return AGENT_STATISTICS.get(id);
        }
    }

    /**
     * Scans every AgentDevice entity; devices marked deleted are skipped, so they do not keep an
     * agent from being removed.
     */
    private static boolean hasDevices(final Agent agent) {
        for (AgentDevice device : RestoServiceLocator.get(EntityManager.class).getAll(AgentDevice.class)) {
            if (device.isDeleted())
                continue;
            if (agent.getId().equals(device.getAgentId()))
                return true;
        }
        return false;
    }

    @Override
    protected void process(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, XMLStreamException {
        final AgentRequest agentRequest;

        // Читаем запрос от агента
        InputStream in = request.getInputStream();
        try {
            // The whole body is read into memory first, so the same bytes can be logged and then
            // parsed.
            byte[] bytes = FileUtil.loadStream(in);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Processing agent request " + request.getRemoteAddr() + ": " + new String(bytes, "UTF-8"));
            }
            agentRequest = XMLConverter.INSTANCE.fromInputSource(AgentRequest.class, new InputSource(new ByteArrayInputStream(bytes)));
        } catch (Exception e) {
            LOG.warn.format("Cannot parse agent request %s: %s", request.getRemoteAddr(), e);
            response.sendError(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
            return;
        }

        Collection<String> addresses = agentRequest.getAddresses();

        for (String address: addresses) {
            // A loopback URL from the agent gets the remote address its request came from as host,
            // while any port is kept.
            if (address != null && address.startsWith("http://127.0.0.1")) {
                addresses.remove(address);
                addresses.add(replaceAddressInAgentUrl(request.getRemoteAddr(), address));
            }
        }

        // Addresses are rewritten before processRequest stores them on the Agent entity.
        agentRequest.setAddresses(addresses);

        // Обрабатываем запрос и отправляем ответ
        ServerResponse serverResponse = processRequest(agentRequest);
        final String xml = XMLConverter.INSTANCE.getXml(ServerResponse.class, serverResponse);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Sending response to agent " + agentRequest.getName() + "/" + agentRequest.getAgentId() + ": " + xml);
        }
        response.setContentType("text/xml");
        response.addHeader("Cache-Control", "no-cache");
        // The encoding is set before getWriter, so the writer encodes the XML as UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(xml);
    }

    private static String replaceAddressInAgentUrl(String addr, String url) {
        Pattern pattern = Pattern.compile("http://([\\w\\.\\d]+)(:\\d+)?");
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            return "http://" + addr + (matcher.group(2) != null ? matcher.group(2) : "");
        } else {
            return url;
        }
    }

    /**
     * Registers or refreshes the agent in one transaction, then processes the request outside it
     * while the statistics count the request as in flight.
     */
    public static ServerResponse processRequest(AgentRequest agentRequest) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        final Agent agent = em.callTransacted(() -> {
            Agent agentEntity = em.get(Agent.class, agentRequest.getAgentId());
            if (agentEntity == null) {
                // Новый агент на сервере. Сохраняем его в БД
                agentEntity = new Agent(agentRequest.getAgentId(), agentRequest.getName());
                agentEntity.save();
            } else {
                // Агент уже зарегистрирован. Обновляем имя
                agentEntity.setNameLocal(agentRequest.getName());

                // Агент подключается - снимаем пометку удаления.
                agentEntity.setDeleted(false);
            }

            undeleteTerminal(agentEntity);

            Collection<String> agentAddresses = agentRequest.getAddresses();
            // An empty address list leaves the addresses stored earlier in place.
            if (!agentAddresses.isEmpty()) {
                agentEntity.setAddresses(agentAddresses);
            }

            return agentEntity;
        });

        try {
            // Обрабатываем запрос в очереди агента
            onRequestStarted(agent, agentRequest.getLocalTime());
            return agentRequest.process(AgentQueue.getInstance());
        } finally {
            // The finally block pairs the decrement with the increment even when processing
            // throws, so a failed request does not leave the count raised.
            if (agent != null) {
                onRequestFinished(agent);
            }
        }
    }

    /**
     * Clears the deleted mark on every terminal whose agent id equals this agent's id, whether or
     * not it was marked.
     */
    private static void undeleteTerminal(Agent agentEntity) {
        // Если агент привязан к терминалу - снимаем пометку удаленности с последнего.
        final List<Terminal> terminals = RestoServiceLocator.get(EntityManager.class).getAllCopy(Terminal.class);
        for (Terminal terminal : terminals) {
            if (!agentEntity.getId().equals(terminal.getAgentId())) {
                continue;
            }

            terminal.setDeleted(false);
        }
    }

    private static void onRequestStarted(Agent agent, long localTime) {
        synchronized (AGENT_STATISTICS) {
            AgentStatistics statistics = getStatistics(agent.getId());
            // Both the last request time and the offset are kept in whole seconds.
            statistics.setLastRequestTime(System.currentTimeMillis() / 1000);
            statistics.incrementRequestCount();
            // The offset is server seconds minus the agent's reported local time: a server at 1000
            // and an agent at 990 give 10.
            statistics.setTimeDelta((System.currentTimeMillis() / 1000) - localTime);
        }
    }

    private static void onRequestFinished(Agent agent) {
        synchronized (AGENT_STATISTICS) {
            AgentStatistics statistics = getStatistics(agent.getId());
            // The time is refreshed again at finish, so for a long request the offline timeout
            // counts from its end.
            statistics.setLastRequestTime(System.currentTimeMillis() / 1000);
            statistics.decrementRequestCount();
        }
    }

    private static void onAgentDeleted(Agent agent) {
        synchronized (AGENT_STATISTICS) {
            AGENT_STATISTICS.remove(agent.getId());
        }
    }

    /** Получить смещение времени агента относительно времени на сервере в секундах. */
    public static long getAgentDelta(Guid id) {
        // An agent with no recorded request gets a fresh entry and a delta of 0.
        return getStatistics(id).getTimeDelta();
    }

    /** Возвращает коллекцию локальных адресов агента. */
    @NotNull
    public static Collection<String> getAgentAddresses(@Nullable Guid id) {
        // A null or empty id, like an unknown agent below, yields an empty list.
        if (id == null || Objects.equals(id, Guid.EMPTY)) {
            return Collections.emptyList();
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Agent a = em.get(Agent.class, id);
        if (a == null)
            return Collections.emptyList();

        Collection<String> addresses = a.getAddresses();
        for (String address: addresses) {
            if ((address.startsWith("http://localhost") ||
                 address.startsWith("http://127.0.0.1")) &&
                ServicesServlet.getHttpRequest() != null) {
                addresses.remove(address);
                addresses.add(replaceAddressInAgentUrl(ServicesServlet.getHttpRequest().getLocalAddr(), address));
            }
        }

        return addresses;
    }

    /** Возвращает множество всех зарегистрированных на сервере агентов. */
    public static Set<Agent> getAgentList() {
        final List<Agent> agents = RestoServiceLocator.get(EntityManager.class).getAllCopy(Agent.class);
        // Copied into a HashSet, so duplicates by equals collapse and the order is lost.
        return new HashSet<>(agents);
    }

    // Служебный класс для хранения статистики по агенту
    private static class AgentStatistics {
        private AgentStatistics() {
            this.requestCount = new AtomicInteger();
        }

        /**
         * The atomic counter and the volatile fields let deleteDeadAgents read values after
         * getStatistics has released the map lock.
         */
        private AtomicInteger requestCount;
        private volatile long lastRequestTime;
        /**
         * Server seconds minus agent seconds, set at the start of each request.
         */
        private volatile long timeDelta;

        public long getLastRequestTime() {
            return lastRequestTime;
        }

        public void setLastRequestTime(long lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
        }

        public int getRequestCount() {
            return requestCount.get();
        }

        public void incrementRequestCount() {
            this.requestCount.incrementAndGet();
        }

        public void decrementRequestCount() {
            this.requestCount.decrementAndGet();
        }

        public long getTimeDelta() {
            return timeDelta;
        }

        public void setTimeDelta(long timeDelta) {
            this.timeDelta = timeDelta;
        }
    }
}
