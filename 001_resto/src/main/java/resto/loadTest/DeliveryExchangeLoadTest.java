package resto.loadTest;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.ProductsService;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.chain.menu.dao.PriceListTable;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerDto;
import resto.db.AbstractMemoryEntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.services.DeliveryOrdersService;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingResponse;
import resto.delivery.services.data.DeliveryOrdersLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersLoadingResponse;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.delivery.terminal.service.DeliveryTerminalService;
import resto.devices.Terminal;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.address.service.StreetService;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.front.delivery.DeliveryStatus;
import resto.front.payment.CashPaymentType;
import resto.frontDelivery.converters.CustomerConverter;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.converters.StreetConverter;
import resto.frontDelivery.dto.FrontDeliveryUpdate;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.frontDelivery.services.DeliveryOrdersFrontService;
import resto.iikonet.IikoBizThreadPoolContainer;
import resto.iikonet.mobiledelivery.MobileOrderService;
import resto.iikonet.mobiledelivery.dto.ErrorStatus;
import resto.iikonet.mobiledelivery.dto.LocationDto;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryOrder;
import resto.iikonet.mobiledelivery.dto.MobileLoginRequestDto;
import resto.iikonet.mobiledelivery.dto.MobileLoginResultDto;
import resto.iikonet.mobiledelivery.dto.SendUpdateDto;
import resto.iikonet.mobiledelivery.dto.SyncResultDto;
import resto.iikonet.mobiledelivery.dto.UpdateDeliveryOrderDto;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.orders.Order;
import resto.iikonet.orders.OrderInfo;
import resto.iikonet.orders.OrderItem;
import resto.iikonet.orders.OrderRequest;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.rpc.NotTransacted;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

import tools.ExternalOrdersCreator;

import static java.lang.String.format;

/**
 * One instance holds the parameters and all state of one test. The lists filled by formData are
 * only appended to, so a second runTest call on the same instance would add the existing
 * terminals, products, streets and customers to them again.
 */
public class DeliveryExchangeLoadTest {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Threshold in milliseconds: a timed task whose measured duration is above 2000 ms counts as
     * an overrun for its channel, while exactly 2000 ms does not.
     */
    private static final int MAX_WAIT_TIME = 2_000;

    /**
     * Counts and intervals come straight from the constructor. The intervals and
     * externalApiDurability are in seconds and are multiplied by 1000 before being used as sleep
     * bounds in milliseconds.
     */
    private final int testRunCount;
    private final int deliveryTerminalsCount;
    private final int deliveryTerminalCreateDeliveriesCount;
    private final int callCenterCount;
    private final int callCenterCreateDeliveriesCount;
    private final int streetsCount;
    private final int productsCount;
    private final int customersCount;
    private final int ordersCount;
    private final int frontInterval;
    private final int callCenterInterval;
    private final boolean clearOldData;

    private final int deliveryManCount;
    private final int deliveryManInterval;

    private final int externalApiDurability;
    private final int externalNewOrdersCount;
    private final int externalInfoOrdersCount;

    /**
     * Random number from 0 to 9999 picked per instance. It is appended to the source keys of front
     * and external orders and printed with the report, so this run's orders can be told apart.
     */
    private final int testRunToken;

    private final DeliveryExchangeResult exchangeResult;

    /**
     * Collaborators looked up from the service locator in the constructor, except the orders DAO
     * and the external order creator, which are built there. executorService is the pool that runs
     * the asynchronous courier and external API tasks.
     */
    private AbstractMemoryEntityManager entityManager;
    private DeliveryTerminalDao deliveryTerminalDao;
    private CustomerDao customerDao;
    private StreetDao streetDao;
    private CityDao cityDao;
    private DeliveryOrdersDao deliveryOrdersDao;
    private MobileOrderService mobileOrderService;
    private ExternalOrderService externalOrderService;
    private ExternalOrdersCreator externalOrdersCreator;
    private ExecutorService executorService;

    /**
     * Set by formData and read by the tasks. The getRandom helpers index into these lists, so the
     * lists must be non-empty before any task runs.
     */
    private List<Product> products = Lists.newArrayList();
    private List<User> couriers = Lists.newArrayList();
    private CashPaymentType cashPaymentType;
    private OrderType deliveryByCourier;
    private OrderType deliveryPickup;
    /**
     * Существующие клиенты и клиенты, созданные при выполнении теста.
     */
    private final List<Customer> customers = Lists.newArrayList();
    /**
     * Существующие улицы и улицы, созданные при выполнении теста.
     */
    private final List<Street> streets = Lists.newArrayList();
    /**
     * Функциональные кассы.
     */
    private final List<Terminal> terminals = Lists.newArrayList();
    /**
     * Терминалы доставки.
     */
    private final List<DeliveryTerminal> deliveryTerminals = Lists.newArrayList();

    /**
     * Seeded from the clock, so each run picks different random data. One java.util.Random
     * instance is shared by all pool threads.
     */
    private final Random random = new Random(System.currentTimeMillis());
    /**
     * Last delivery revision seen per call-center number. A missing key means the next load starts
     * from -1.
     */
    private final ConcurrentMap<Integer, Integer> callCenterStoredRevision = Maps.newConcurrentMap();
    /**
     * Last revision seen per front terminal, replaced after every front exchange.
     */
    private final ConcurrentMap<Terminal, Integer> frontStoredRevision = Maps.newConcurrentMap();
    /**
     * Delivery ids each courier has received from sync, grown after every sync call that returns.
     */
    private final ConcurrentMap<User, Set<UUID>> courierStoredDeliveries = Maps.newConcurrentMap();
    /**
     * Order ids returned by the external create call, from which info tasks pick a random one. The
     * list is synchronized because asynchronous tasks add to it while others read it.
     */
    private final List<UUID> externalApiStoredDeliveries = Collections.synchronizedList(new ArrayList<>());

    /**
     * Futures of both the callables and the asynchronous tasks they submit. runTest waits on all
     * of them after each run.
     */
    private final List<Future<?>> asyncTasks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Cached pool, so each callable of a run gets its own thread and all channels start together.
     */
    private final ExecutorService testThreadPool = Executors.newCachedThreadPool();

    /**
     * Summed task durations in milliseconds per channel. logResults divides each by the task count
     * to get the average.
     */
    private final AtomicLong frontExchangeTotalTime = new AtomicLong(0);
    private final AtomicLong callCenterExchangeTotalTime = new AtomicLong(0);
    private final AtomicLong deliveryManExchangeTotalTime = new AtomicLong(0);
    private final AtomicLong externalOrdersExchangeTotalTime = new AtomicLong(0);

    /**
     * Per-channel number of tasks whose duration went past MAX_WAIT_TIME.
     */
    private final AtomicInteger frontExchangeOverrunTestsCount = new AtomicInteger(0);
    private final AtomicInteger callCenterExchangeOverrunTestsCount = new AtomicInteger(0);
    private final AtomicInteger deliveryManExchangeOverrunTestsCount = new AtomicInteger(0);
    private final AtomicInteger externalOrdersExchangeOverrunTestsCount = new AtomicInteger(0);


    /**
     * Stores the parameters and resolves services; no data is read or created until runTest calls
     * formData. The token is drawn before the result object is built, so the result carries the
     * same token.
     */
    public DeliveryExchangeLoadTest(int testRunCount, int deliveryTerminalsCount, int deliveryTerminalCreateDeliveriesCount, int callCenterCount,
                                    int callCenterCreateDeliveriesCount, int productsCount, int streetsCount, int customersCount, int ordersCount,
                                    int frontInterval, int callCenterInterval, boolean clearOldData, int deliveryManCount, int deliveryManInterval,
                                    int externalApiDurability, int externalNewOrdersCount, int externalInfoOrdersCount) {
        this.callCenterCount = callCenterCount;
        this.callCenterCreateDeliveriesCount = callCenterCreateDeliveriesCount;
        this.testRunCount = testRunCount;
        this.deliveryTerminalsCount = deliveryTerminalsCount;
        this.deliveryTerminalCreateDeliveriesCount = deliveryTerminalCreateDeliveriesCount;
        this.streetsCount = streetsCount;
        this.customersCount = customersCount;
        this.ordersCount = ordersCount;
        this.productsCount = productsCount;
        this.frontInterval = frontInterval;
        this.callCenterInterval = callCenterInterval;
        this.clearOldData = clearOldData;

        this.deliveryManCount = deliveryManCount;
        this.deliveryManInterval = deliveryManInterval;
        this.externalApiDurability = externalApiDurability;
        this.externalNewOrdersCount = externalNewOrdersCount;
        this.externalInfoOrdersCount = externalInfoOrdersCount;

        entityManager = RestoServiceLocator.get(AbstractMemoryEntityManager.class);
        deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        deliveryOrdersDao = new DeliveryOrdersDao(false);
        customerDao = RestoServiceLocator.get(CustomerDao.class);
        streetDao = RestoServiceLocator.get(StreetDao.class);
        cityDao = RestoServiceLocator.get(CityDao.class);
        mobileOrderService = RestoServiceLocator.get(MobileOrderService.class);
        externalOrderService = RestoServiceLocator.get(ExternalOrderService.class);
        externalOrdersCreator = new ExternalOrdersCreator(externalOrderService);
        executorService = RestoServiceLocator.get(IikoBizThreadPoolContainer.class).getExecutorService();

        testRunToken = random.nextInt(10_000);
        exchangeResult = new DeliveryExchangeResult(testRunToken);
    }

    /**
     * Sleeps for the given number of milliseconds. An interrupt only ends the pause early, and the
     * interrupted flag is not restored.
     */
    private static void sleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            //ignore
        }
    }

    /**
     * Метод, выполняющий тест.
     */
    @NotTransacted
    public String runTest() {
        // Runs are sequential: each run starts every callable and waits for all of its work before
        // the next run begins. The returned string is the whole report.
        LOG.info(String.format(
                "Running delivery exchange test with the following parameters:\n" +
                        "testRunCount = %d\n" +
                        "clearOldData = %s\n" +
                        "streetsCount = %d\n" +
                        "customersCount = %d\n" +
                        "ordersCount = %d\n" +
                        "productsCount = %d\n" +
                        "callCenterCount = %d\n" +
                        "callCenterCreateDeliveriesCount = %d\n" +
                        "callCenterInterval = %d\n" +
                        "deliveryTerminalsCount  = %d\n" +
                        "deliveryTerminalCreateDeliveriesCount = %d\n" +
                        "frontInterval = %d\n" +

                        "deliveryManCount = %d\n" +
                        "deliveryManInterval = %d\n" +
                        "externalApiDurability = %d\n" +
                        "externalNewOrdersCount = %d\n" +
                        "externalInfoOrdersCount = %d.",

                testRunCount, clearOldData, streetsCount, customersCount, ordersCount, productsCount, callCenterCount, callCenterCreateDeliveriesCount,
                callCenterInterval, deliveryTerminalsCount, deliveryTerminalCreateDeliveriesCount, frontInterval,
                deliveryManCount, deliveryManInterval, externalApiDurability, externalNewOrdersCount, externalInfoOrdersCount));

        // Must come first, because it fills the lists every task reads and records the delivery
        // count used for the created-orders figure.
        formData();

        List<Callable<String>> callableList = Lists.newArrayList();

        //добавляем callable - действия качки на фронте в список
        for (int i = 0; i < deliveryTerminalsCount; i++) {
            final int taskNumber = i;
            // Each front callable first waits a random 0 to frontInterval*1000-1 ms, so with
            // frontInterval 10 the starts spread over about ten seconds. nextInt needs
            // frontInterval to be positive whenever there are terminals. The task number is also
            // the index into terminals.
            callableList.add(() -> {
                sleep(random.nextInt(frontInterval * 1000));
                runWithLogAndTimer(() -> deliveryTerminalTask(taskNumber), "Front", taskNumber, frontExchangeTotalTime, frontExchangeOverrunTestsCount, false);
                return "";
            });
        }

        //добавляем callable - действия качки на колл центре в список
        for (int i = 0; i < callCenterCount; i++) {
            final int callCenterNumber = i;
            // Same staggering, using callCenterInterval. The call-center number keys that center's
            // stored revision.
            callableList.add(() -> {
                sleep(random.nextInt(callCenterInterval * 1000));
                runWithLogAndTimer(() -> callCenterTask(callCenterNumber), "Callcenter", callCenterNumber, callCenterExchangeTotalTime, callCenterExchangeOverrunTestsCount, false);
                return "";
            });
        }

        //добавляем callable - действия качки на iikoDeliveryMan в список
        callableList.add(() -> {
            // One callable drives every courier action in sequence. It only sleeps and submits,
            // while the work runs on executorService. The pauses spread over deliveryManInterval:
            // with an interval of 60 and 30 couriers each pause is below 2000 ms. The bound must
            // be positive, so deliveryManInterval*1000 must be at least deliveryManCount.
            for (int courierIndex = 0; courierIndex < deliveryManCount; courierIndex++) {
                sleep(random.nextInt(1000 * deliveryManInterval / deliveryManCount));
                // Couriers are picked at random, so one courier can be picked several times in a
                // run and another not at all.
                final User courier = getRandomCourier();
                if (random.nextInt(5) == 0) { //1/5 что курьер сначала будет логинится
                    runWithLogAndTimer(() -> deliveryManLoginTask(courier), "iikoDeliveryMan login", courierIndex, deliveryManExchangeTotalTime, deliveryManExchangeOverrunTestsCount, true);
                    exchangeResult.getDeliveryManTotalTasksCount().incrementAndGet();
                }
                runWithLogAndTimer(() -> deliveryManSyncTask(courier), "iikoDeliveryMan sync", courierIndex, deliveryManExchangeTotalTime, deliveryManExchangeOverrunTestsCount, true);
                exchangeResult.getDeliveryManTotalTasksCount().incrementAndGet();
            }
            return "";
        });

        //добавляем callable - действия с апи в список
        exchangeResult.setExternalTasksCount(externalNewOrdersCount + externalInfoOrdersCount);
        // The per-run task count is stored in the result before this callable is built, because
        // the loop bound and the pause divisor both read it from there.
        callableList.add(() -> {
            for (int taskIndex = 0; taskIndex < exchangeResult.getExternalTasksCount(); taskIndex++) {
                // Pauses spread the calls over externalApiDurability seconds: with 30 seconds and
                // 10 tasks each pause is up to 2999 ms. With no tasks the loop body never runs, so
                // the division is never reached.
                sleep(random.nextInt(externalApiDurability * 1000 / exchangeResult.getExternalTasksCount()));
                Runnable task;
                String taskName;
                // Create tasks take the first indices and info tasks the rest: with 3 new and 2
                // info, indices 0 to 2 create orders and 3 to 4 query them. Because each task is
                // submitted asynchronously, an info task can run before any create has finished.
                if (taskIndex < externalNewOrdersCount) {
                    task = this::externalNewOrderTask;
                    taskName = "External order create";
                } else {
                    task = this::externalInfoOrderTask;
                    taskName = "External order info";
                }
                runWithLogAndTimer(task, taskName, taskIndex, externalOrdersExchangeTotalTime, externalOrdersExchangeOverrunTestsCount, true);
            }
            return "";
        });


        if (callableList.isEmpty()) {
            String message = "Total tasks amount equals to 0. Nothing to test.";
            LOG.info(message);
            return message;
        }

        //выполняем тест (blocking)
        for (int i = 0; i < testRunCount; i++) {
            try {
                LOG.info(format("##### Test is running: %s from %s", i + 1, testRunCount));
                // invokeAll blocks until every callable of this run has returned. The asynchronous
                // tasks those callables submitted may still be running on executorService, so
                // their futures in asyncTasks are waited on next.
                List<Future<String>> futures = testThreadPool.invokeAll(callableList);
                asyncTasks.addAll(futures);
                // Iterating a synchronized list needs its lock held explicitly. Futures from
                // earlier runs stay in the list, so later runs call get on them again, which
                // returns at once for finished ones. A future whose task threw makes get throw,
                // and that exception is recorded in the result.
                synchronized (asyncTasks) {
                    for (Future<?> f : asyncTasks) {
                        f.get();
                    }
                }
            } catch (Exception e) {
                exchangeResult.getExceptions().append(format("%s.\nRoot cause:\n%s", ExceptionUtils.getMessage(e), ExceptionUtils.getRootCauseMessage(e)));
            }
        }

        // Releases the connections held under both mobile delivery module ids once all runs are
        // done.
        LicenseService.releaseModuleConnections(ModuleId.DELIVERY_MOBILE.getValue());
        LicenseService.releaseModuleConnections(ModuleId.DELIVERY_MOBILE_FISCAL.getValue());

        //добавляем полученные данные в результат теста
        StringBuilder result = new StringBuilder();

        // Front and call-center callables run one task each per run, so their task counts are runs
        // times callables: 3 runs with 5 terminals give 15 front tasks.
        logResults(result, "Front", testRunCount * deliveryTerminalsCount, frontExchangeOverrunTestsCount.get(), frontExchangeTotalTime.doubleValue());
        logResults(result, "Callcenter", testRunCount * callCenterCount, callCenterExchangeOverrunTestsCount.get(), callCenterExchangeTotalTime.doubleValue());
        // deliveryManTotalTasksCount already sums over every run, so it is not multiplied by
        // testRunCount. The async tasks are counted once per submit.
        logResults(result, "iikoDeliveryMan", exchangeResult.getDeliveryManTotalTasksCount().get(), deliveryManExchangeOverrunTestsCount.get(), deliveryManExchangeTotalTime.doubleValue());
        // Runs times the per-run external task count that was stored in the result before the
        // callables were built.
        logResults(result, "External orders", testRunCount * exchangeResult.getExternalTasksCount(), externalOrdersExchangeOverrunTestsCount.get(), externalOrdersExchangeTotalTime.doubleValue());

        if (exchangeResult.getExceptions().length() != 0) {
            result.append("Exceptions \n");
            result.append(format("%s \n", exchangeResult.getExceptions()));
        }

        // Per-run data recorded in the result object is written with its position as N.
        result.append("Front tests [N - time in ms].\n");
        writeTestsData(exchangeResult.getFrontTestRunDatas(), result);

        result.append("Callcenter tests [N - time in ms].\n\n");
        writeTestsData(exchangeResult.getCallCenterTestRunDatas(), result);

        LOG.info("Test run token: #" + testRunToken);
        // Deliveries are counted again from revision -1 in a fresh session. The difference from
        // the count saved by formData is reported as created orders.
        int newDeliveriesCount = HibernateSession.exec(() -> deliveryOrdersDao.getDeliveriesCount(-1));

        result.append(format("Created orders (front + external): %d.\n", newDeliveriesCount - exchangeResult.getDeliveriesCountBeforeTest()));
        result.append(format("Test run token: #%d.", exchangeResult.getTestRunToken()));
        return result.toString();
    }

    /**
     * Adds a summary line to both the report and the log, then the average as total milliseconds
     * over task count, with no decimals: 4500 ms over 3 tasks gives 1500 ms. The average is
     * skipped for zero tasks, so no NaN or Infinity line is written.
     */
    private static void logResults(StringBuilder result, String name, int ttlCount, int overrunCount, double ttlTime) {
        final String frontInfo = format("%s overall test runs: %d. Overrun tests: %d.", name, ttlCount, overrunCount);
        result.append(format("%s \n", frontInfo));
        LOG.info(frontInfo);

        if (ttlCount != 0) {
            String averageTime = String.format("Average %s exchange task time %.0f ms\n", name, ttlTime / ttlCount);
            LOG.info(averageTime);
            result.append(averageTime);
        }
    }


    /**
     * Times one task from the moment of this call. Run synchronously, the duration is pure run
     * time. Run asynchronously, the clock starts at submission, so time spent queued in
     * executorService is included. Each duration goes into totalTime, and overrunCount grows when
     * a duration passes MAX_WAIT_TIME.
     */
    private void runWithLogAndTimer(Runnable r, String taskName, int taskNumber, AtomicLong totalTime,
                                    AtomicInteger overrunCount, boolean runAsynchronously) {
        long testStart = System.currentTimeMillis();
        LOG.info(format("%s task %d start at %s.", taskName, taskNumber, testStart));

        if (runAsynchronously) {
            try {
                // The timing and logging run inside the submitted task, so they measure completion
                // rather than submission.
                final Future<?> f = executorService.submit(() -> {
                    r.run();
                    long workTime = System.currentTimeMillis() - testStart;
                    totalTime.addAndGet(workTime);
                    if (workTime > MAX_WAIT_TIME)
                        overrunCount.incrementAndGet();
                    LOG.info(format("%s end task %d.", taskName, taskNumber));
                });
                // The future is kept so runTest can wait for this task after invokeAll returns.
                asyncTasks.add(f);
            } catch (RejectedExecutionException ignored) {
                // When the pool refuses the task, it is only logged; nothing is added to totalTime
                // or overrunCount.
                LOG.error.format("Cannot process async task: both thread pool and work queue are saturated.");
            }
        } else {
            // Runs on the calling callable's thread, so the callable does not return before the
            // task ends.
            r.run();
            long testWork = System.currentTimeMillis() - testStart;
            totalTime.addAndGet(testWork);

            if (testWork > MAX_WAIT_TIME)
                overrunCount.incrementAndGet();
            LOG.info(format("%s end task %d.", taskName, taskNumber));
        }
    }


    //регистрация обычных заказов на доставку
    private void externalNewOrderTask() {
        // Creates one external order for a random street and a house number from 1 to 100, with a
        // random phone. The returned order id is saved for later info tasks. Any failure is logged
        // and appended to the result instead of escaping, so the timing still records the task.
        try {
            final Address address = new Address(getRandomStreet().getName(), String.valueOf(1 + random.nextInt(100)));
            // A seven-digit number, zero-padded, follows the fixed prefix: 42 becomes
            // +74950000042.
            final String phone = "+7495" + format("%07d", random.nextInt(10_000_000));
            final Order order = createExternalOrder(UUID.randomUUID(), address, phone, 1);
            // The customer name is a random number from 0 to 999 as text, paired with the same
            // phone as the order.
            final CustomerDto customer = externalOrdersCreator.createCustomer(String.valueOf(random.nextInt(1000)), phone);

            final OrderRequest orderRequest = new OrderRequest("0001", order, customer, null);
            // The source name ends with the run token, so these orders can be matched to this
            // test.
            final OrderInfo result = externalOrderService.createOrder(orderRequest, "external#" + testRunToken);
            externalApiStoredDeliveries.add(result.getOrderId());

        } catch (Exception ex) {
            LOG.error.format(ex, "ExternalNewOrderTask failed");
            exchangeResult.getExceptions().append(format("%s.\nRoot cause:\n%s", ExceptionUtils.getMessage(ex), ExceptionUtils.getRootCauseMessage(ex)));
        }
    }

    //формирование заказа на доставку для внешнего API
    private Order createExternalOrder(final UUID orderId, final Address address, final String customerPhone, final int defaultPersonCount) {
        // Builds an order with exactly one item, one unit of a random product, due one hour from
        // now and typed as courier delivery. formData must have set deliveryByCourier first.
        Product product = getRandomProduct();
        OrderItem orderItem = new OrderItem(product.getId().toUUID(), product.getName(), BigDecimal.ONE);
        Date date = new DateTime().plusHours(1).toDate();
        final Order order = new Order(orderId, customerPhone, address, false, date, "", null, null, defaultPersonCount, Lists.newArrayList(orderItem));
        order.setOrderTypeId(deliveryByCourier.getId().toUUID());
        return order;
    }

    //запрос информации о заказе
    private void externalInfoOrderTask() {
        // Does nothing until at least one create task has stored an id. It then queries a random
        // stored order and discards the answer.
        try {
            if (externalApiStoredDeliveries.isEmpty())
                return;
            externalOrderService.getOrderInfo(externalApiStoredDeliveries.get(random.nextInt(externalApiStoredDeliveries.size())));
        } catch (Exception ex) {
            LOG.error.format(ex, "ExternalInfoOrderTask failed");
            exchangeResult.getExceptions().append(format("%s.\nRoot cause:\n%s", ExceptionUtils.getMessage(ex), ExceptionUtils.getRootCauseMessage(ex)));
        }
    }

    //имитация работы синка курьером
    private void deliveryManSyncTask(@NotNull User courier) {
        // Sends one sync for the courier with an empty set of known deliveries and a single
        // location, sometimes also marking every remembered delivery as delivered. An error status
        // in the result is only logged. Delivery ids from the response are added to the courier's
        // remembered set either way.
        try {
            final SendUpdateDto request = new SendUpdateDto();
            request.setCourierId(courier.getId().toUUID());
            request.setKnownDeliveries(Sets.newHashSet());
            // Deliveries are remembered per courier across syncs. The set is a concurrent set
            // shared between pool threads, and one courier can be picked again while an earlier
            // sync for that courier is still running.
            final Set<UUID> courierDeliveries = courierStoredDeliveries.computeIfAbsent(courier, c -> Sets.newConcurrentHashSet());
            if (!courierDeliveries.isEmpty()) {
                if (random.nextInt(5) == 0) { //1/5 что курьер отметил, хоть один заказ, как доставленный
                    final List<UpdateDeliveryOrderDto> changedDeliveries = Lists.newArrayList();
                    // Every remembered delivery is marked, not a chosen subset, and the ids stay
                    // remembered afterwards.
                    for (UUID id : courierDeliveries) {
                        final UpdateDeliveryOrderDto updateDelivery = new UpdateDeliveryOrderDto();
                        updateDelivery.setDeliveryId(id);
                        updateDelivery.setDeliveryStatus(DeliveryStatusDto.DELIVERED);
                        changedDeliveries.add(updateDelivery);
                    }
                    request.setChangedDeliveries(changedDeliveries);
                }
            }

            // Fixed coordinates with accuracy 10 and the current time formatted with seconds.
            LocationDto location = new LocationDto(new BigDecimal("55.75222"), new BigDecimal("37.61556"), 10, DateUtils.format(DateUtils.DATETIME_FORMAT_WITH_SECONDS, new Date()));
            request.setLocations(Lists.newArrayList(location));

            final SyncResultDto result = mobileOrderService.syncMobileAndServer(request, "sourceKey");

            if (result.getError() != ErrorStatus.NO_ERROR) {
                LOG.warn.format("iikoDeliveryMan can not sync: %s.", result.getError().toString());
            }
            // This is the same set as courierDeliveries, since computeIfAbsent stored it above.
            courierStoredDeliveries.get(courier).addAll(result.getFullDescOrders().stream().map(MobileDeliveryOrder::getDeliveryId).collect(Collectors.toSet()));


        } catch (Exception ex) {
            LOG.error.format(ex, "ExternalNewOrderTask failed");
            exchangeResult.getExceptions().append(format("%s.\nRoot cause:\n%s", ExceptionUtils.getMessage(ex), ExceptionUtils.getRootCauseMessage(ex)));
        }
    }

    //логин курьера в синк
    private void deliveryManLoginTask(@NotNull User courier) {
        // Logs in with the courier's PIN. A login error is only logged, and the sync submitted
        // after it runs regardless.
        try {
            final MobileLoginRequestDto request = new MobileLoginRequestDto(courier.getPin());
            final MobileLoginResultDto result = mobileOrderService.processLogin(request);

            if (result.getError() != ErrorStatus.NO_ERROR) {
                LOG.warn.format("iikoDeliveryMan can not login: %s.", result.getError().toString());
            }
        } catch (Exception ex) {
            LOG.error.format(ex, "ExternalNewOrderTask failed");
            exchangeResult.getExceptions().append(format("%s.\nRoot cause:\n%s", ExceptionUtils.getMessage(ex), ExceptionUtils.getRootCauseMessage(ex)));
        }
    }

    /**
     * Writes one line per recorded run, passing the index so the lines are numbered from 0.
     */
    private static void writeTestsData(List<DeliveryExchangeTestRunData> testRunDatas, StringBuilder result) {
        for (int i = 0; i < testRunDatas.size(); i++) {
            result.append(format("%s \n", testRunDatas.get(i).toString(i)));
        }
    }

    /**
     * Удаляет все заказы на доставку.
     */
    private void removeOldDeliveries() {
        // Loads every delivery order from revision -1 and deletes each one inside a single session
        // that also updates the revision.
        LOG.info("Removing old deliveries");
        HibernateSession.execAndUpdateRevision(() -> {
            Collection<DeliveryOrder> deliveryOrders = deliveryOrdersDao.loadDeliveryOrders(-1);
            for (DeliveryOrder deliveryOrder : deliveryOrders) {
                HibernateSession.get().delete(deliveryOrder);
            }
        });
    }

    /**
     * Builds everything the tasks read inside one revision-updating session; only the optional
     * cleanup runs before it. Existing data is reused, and only the shortfall against each
     * requested count is created.
     */
    private void formData() {
        if (clearOldData) {
            LOG.debug("Deleting old deliveries...");
            removeOldDeliveries();
        }
        HibernateSession.execAndUpdateRevision(() -> {
            formDeliveryTerminals();

            // The first non-deleted cash payment type is reused; one is created only when none
            // exists.
            if (entityManager.getAllNotDeletedCopy(CashPaymentType.class).isEmpty()) {
                cashPaymentType = DeliveryTestUtil.createCashPaymentType(entityManager);
            } else {
                cashPaymentType = entityManager.getAllNotDeletedCopy(CashPaymentType.class).iterator().next();
            }

            LOG.debug("Forming list of available products...");
            // Candidate products are non-deleted dishes without modifiers.
            final Set<Product> allProducts = entityManager.getAllNotDeletedCopy(Product.class)
                    .stream()
                    .filter(p -> (p.getType() == ProductType.DISH) && !p.isDeleted() && p.getModifiers().isEmpty())
                    .collect(Collectors.toSet());
            // Departments of the delivery terminals that have one. The menu check below looks only
            // at these.
            final Set<DepartmentEntity> allDepartments = deliveryTerminals
                    .stream()
                    .filter(dt -> dt.getDepartmentEntityId() != null)
                    .map(dt -> entityManager.getStrict(Department.class, dt.getDepartmentEntityId()))
                    .collect(Collectors.toSet());

            final Map<PriceListItemKey, PriceListItem> prices =
                    PriceListTable.getInstance().getAllByDate(new Date());

            // A product is dropped if it is out of the menu in any of these departments: either
            // its price-list entry says not included, or it has no entry and is not included by
            // default. Removing through the iterator keeps the set walk valid, and break stops
            // checking further departments once the product is removed.
            Iterator<Product> iterator = allProducts.iterator();
            while (iterator.hasNext()) {
                Product p = iterator.next();
                for (DepartmentEntity department : allDepartments) {
                    final PriceListItem item = prices.get(new PriceListItemKey(p, department));
                    if ((item != null && !item.isIncluded()) ||
                            (item == null && !p.isDefaultIncludedInMenu()))
                    {
                        iterator.remove();
                        break;
                    }
                }
            }
            products.addAll(allProducts);

            int existingProductsCount = products.size();
            // Products are topped up to productsCount: with 12 found and productsCount 20, 8 are
            // created. When more are found than requested, all found products are kept.
            if (productsCount - existingProductsCount > 0) {
                LOG.info(String.format("Creating %d new products.", productsCount - existingProductsCount));
                for (int i = existingProductsCount; i < productsCount; i++) {
                    final Product p = DeliveryTestUtil.createProduct(entityManager);
                    products.add(p);
                }
            }

            // Each of the two order types is fetched or created once per instance.
            if (deliveryByCourier == null) {
                deliveryByCourier = DeliveryTestUtil.getOrCreateDefaultOrderType(entityManager, OrderServiceType.DELIVERY_BY_COURIER);
            }

            if (deliveryPickup == null) {
                deliveryPickup = DeliveryTestUtil.getOrCreateDefaultOrderType(entityManager, OrderServiceType.DELIVERY_PICKUP);
            }

            // Курьеры - несистемные пользователи с пин-кодом
            couriers.addAll(entityManager.getAllNotDeletedCopy(User.class).stream()
                    .filter(courier -> !Strings.isNullOrEmpty(courier.getPin()) && !courier.isSystem())
                    .collect(Collectors.toList()));

            // Draws toCreate distinct PIN strings from 0 to 999998: with deliveryManCount 10 and 4
            // existing couriers, six different PINs are drawn, and repeats are absorbed by the
            // set. No couriers are created when toCreate is zero or negative.
            Set<String> pinCodes = Sets.newHashSet();
            int toCreate = deliveryManCount - couriers.size();
            if(toCreate > 0) {
                LOG.info(format("Creating %d new couriers.", toCreate));
            }
            while(pinCodes.size() < toCreate){
                pinCodes.add(String.valueOf(random.nextInt(999999)));
            }

            if(!pinCodes.isEmpty()) {
                Set<User> newCouriers = DeliveryTestUtil.createCouriers(entityManager, pinCodes);
                couriers.addAll(newCouriers);
            }

            // New streets are created in the default city.
            City defaultCity = cityDao.getDefaultCity();

            LOG.debug("Forming list of streets...");
            for (Street street : streetDao.getAllStreets(-1)) {
                // The predefined empty street is skipped, so it is never chosen for an order.
                if (!Objects.equal(street.getId(), PredefinedGuids.EMPTY_STREET_ID.getId())) {
                    streets.add(street);
                }
            }
            int existingStreetsCount = streets.size();
            if (streetsCount - existingStreetsCount > 0) {
                LOG.info(format("Creating %d new streets.", streetsCount - existingStreetsCount));
                for (int i = existingStreetsCount; i < streetsCount; i++) {
                    final Street street = DeliveryTestUtil.createStreet(defaultCity);
                    streetDao.saveOrUpdateStreet(street);
                    streets.add(street);
                }
            }

            LOG.debug("Forming list of existing customers...");
            customers.addAll(customerDao.getAllCustomers(-1));

            // Customers are topped up the same way. The loop starts at the current size, so
            // nothing is created when enough already exist.
            if (customersCount > customers.size()) {
                LOG.info(format("Creating %s customers.", customersCount - customers.size()));
            }

            for (int i = customers.size(); i < customersCount; i++) {
                final Customer customer = DeliveryTestUtil.createCustomer(getRandomStreet());
                customerDao.saveOrUpdateCustomer(customer);
                customers.add(customer);
            }

            LOG.debug("Getting number of existing deliveries before test...");
            // Baseline for the created-orders figure in the report.
            exchangeResult.setDeliveriesCountBeforeTest(deliveryOrdersDao.getDeliveriesCount(-1));
            if (ordersCount > 0) {
                if (ordersCount > exchangeResult.getDeliveriesCountBeforeTest())
                    LOG.info(format("Creating %s deliveries", ordersCount - exchangeResult.getDeliveriesCountBeforeTest()));

                // Fills the history up to ordersCount with closed deliveries dated 0 to 364 days
                // ago: with 800 existing and ordersCount 1000, 200 are created. j only numbers the
                // debug messages.
                for (int i = exchangeResult.getDeliveriesCountBeforeTest(), j = 0; i < ordersCount; i++) {
                    DeliveryOrder deliveryOrder = DeliveryTestUtil.createDeliveryOrder(deliveryOrdersDao, getRandomCustomer(), deliveryByCourier,
                            getRandomStreet(), getRandomProduct(), null, cashPaymentType, getRandomDeliveryTerminal(), DeliveryStatus.CLOSED, false);
                    Date date = DateTime.now().minusDays(random.nextInt(365)).toDate();
                    deliveryOrder.setDeliveryDate(date);
                    deliveryOrdersDao.saveOrUpdateDeliveryOrder(deliveryOrder);
                    if (LOG.isDebugEnabled()) {
                        j++;
                        LOG.debug(String.format("Created %d deliveries.", j));
                    }
                }
            }
        });
    }

    /**
     * Reuses registered, non-deleted delivery terminals and their terminals, keeping both lists in
     * the same order, then creates terminals until there are deliveryTerminalsCount. Each new one
     * gets a random department, so at least one department must exist when creation is needed.
     * Front task number i later uses terminals.get(i).
     */
    @SuppressWarnings("ConstantConditions")
    //собираем зарегистрированные терминалы доставки, недостающие создаём
    private void formDeliveryTerminals() {
        final List<Department> departments = Lists.newArrayList(entityManager.getAllNotDeletedCopy(Department.class));

        deliveryTerminals.addAll(deliveryTerminalDao.getAllDeliveryTerminals(-1).stream().filter(dt -> dt.isRegistered() && !dt.isDeleted()).collect(Collectors.toList()));
        terminals.addAll(deliveryTerminals.stream().map(DeliveryTerminal::getTerminalStrict).collect(Collectors.toList()));

        if (terminals.size() < deliveryTerminalsCount) {
            for (int i = terminals.size(); i < deliveryTerminalsCount; i++) {
                Terminal terminal = createTerminal();
                terminals.add(terminal);
                final Department department = departments.get(random.nextInt(departments.size()));
                deliveryTerminals.add(createDeliveryTerminal(terminal, department.getId(), i));
            }
        }
    }

    //регистрация терминала и обмен заказами на доставку
    private void deliveryTerminalTask(int taskNumber) {
        // Registers the terminal locally and then runs its delivery exchange, both in one session
        // that updates the revision.
        final Terminal terminal = terminals.get(taskNumber);
        HibernateSession.execAndUpdateRevision(() -> {
            rememberTerminalLocally(terminal);
            frontLoadDeliveryOrders(terminal);
        });
    }

    private Terminal createTerminal() {
        return DeliveryTestUtil.createTerminal(entityManager);
    }

    /**
     * Creates and saves a registered delivery terminal with default settings, named by its index.
     */
    protected DeliveryTerminal createDeliveryTerminal(@NotNull Terminal terminal, @NotNull Guid departmentEntityId, int i) {
        DeliveryTerminal deliveryTerminal = DeliveryTerminal.createDeliveryTerminalWithDefaultSettings(terminal, departmentEntityId, true, false, format("DeliveryTerminal %s", i), "", null, "2.4", null, null);
        deliveryTerminalDao.saveOrUpdate(deliveryTerminal);
        return deliveryTerminal;
    }

    //регистрация терминала доставки
    protected void rememberTerminalLocally(@NotNull Terminal terminal) {
        TerminalSession terminalSession = new TerminalSessionImpl(terminal);
        terminalSession.rememberLocally();
    }

    //выгрузка и сохранение заказов на стороне фронта.
    private void frontLoadDeliveryOrders(@NotNull Terminal terminal) {
        // Builds an update of deliveryTerminalCreateDeliveriesCount new on-way orders with a
        // random courier, customer, street and product, plus closed copies of this terminal's
        // unclosed orders changed since the stored revision. It sends the update with that
        // revision and stores the highest revision returned. The first call uses -1. With stored
        // revision 120 and returned revisions 118, 125 and 131, the next call uses 131; with
        // nothing returned, the revision stays the same.
        int revision = frontStoredRevision.get(terminal) != null ? frontStoredRevision.get(terminal) : -1;
        List<DeliveryOrderDto> deliveryOrderDtos = Lists.newArrayList();
        for (int i = 0; i < deliveryTerminalCreateDeliveriesCount; i++) {

            final Product product = getRandomProduct();
            final Customer customer = getRandomCustomer();
            Street street = getRandomStreet();

            // A null customer gives a null customer DTO instead of a conversion call.
            final resto.frontDelivery.dto.customer.CustomerDto customerDto = customer == null ? null : CustomerConverter.createCustomerDto(customer);
            DeliveryOrderDto deliveryOrderDto = DeliveryTestUtil.createDeliveryOrderDto(cashPaymentType, deliveryByCourier, customerDto, StreetConverter.convert(street), new ProductDto(product.getId(), product.getName()), product.getDefaultSalePrice());
            User courier = getRandomCourier();
            deliveryOrderDto.setDeliveryStatus(DeliveryStatusDto.ON_WAY);
            deliveryOrderDto.setCourier(new UserDto(courier));

            deliveryOrderDto.setSourceKey("front#" + testRunToken);
            DeliveryTerminal deliveryTerminal = deliveryTerminalDao.tryGetByTerminal(terminal);
            if (LOG.isDebugEnabled()) {
                LOG.debug(format("%s is creating delivery %s.", deliveryTerminal, deliveryOrderDto.getDeliveryId()));
            }
            deliveryOrderDtos.add(deliveryOrderDto);
            // The load runs once per created order, and each pass adds its closed copies to the
            // same update.
            Collection<DeliveryOrder> deliveryOrders = deliveryOrdersDao.loadDeliveryOrders(revision, deliveryTerminal);
            for (DeliveryOrder deliveryOrder : deliveryOrders) {
                if (deliveryOrder.getDeliveryStatus() != DeliveryStatus.CLOSED) {
                    DeliveryOrderDto closedOrderDto = DeliveryOrderConverter.convert(deliveryOrder, deliveryTerminal);
                    closedOrderDto.setDeliveryStatus(DeliveryStatusDto.CLOSED);
                    deliveryOrderDtos.add(closedOrderDto);
                }

            }
        }
        FrontDeliveryUpdate frontDeliveryUpdate = new FrontDeliveryUpdate(Lists.newArrayList(deliveryOrderDtos));
        Collection<DeliveryOrderDto> result = DeliveryOrdersFrontService.loadDeliveryOrders(revision, frontDeliveryUpdate);
        for (DeliveryOrderDto deliveryOrder : result) {
            if (deliveryOrder.getRevision() > revision) {
                revision = deliveryOrder.getRevision();
            }
        }
        frontStoredRevision.put(terminal, revision);
    }

    /**
     * Each random picker draws a uniform index into its list, and nextInt throws when the list is
     * empty.
     */
    private Street getRandomStreet() {
        return streets.get(random.nextInt(streets.size()));
    }

    private Product getRandomProduct() {
        return products.get(random.nextInt(products.size()));
    }

    private DeliveryTerminal getRandomDeliveryTerminal() {
        return deliveryTerminals.get(random.nextInt(deliveryTerminals.size()));
    }

    private Customer getRandomCustomer() {
        return customers.get(random.nextInt(customers.size()));
    }

    private User getRandomCourier() {
        return couriers.stream().filter(c -> !Strings.isNullOrEmpty(c.getPin())).collect(Collectors.toList()).get(random.nextInt(couriers.size()));
    }

    /**
     * Each of callCenterCreateDeliveriesCount steps reads streets, then prices for a random
     * terminal's department and changed deliveries, in read-only sessions. It then writes in a
     * revision-updating session: the first step always creates an order, and later steps update
     * one of this task's own orders half of the time.
     */
    private void callCenterTask(int callCenterNumber) {
        List<Guid> ordersIds = Lists.newArrayList();

        for (int i = 0; i < callCenterCreateDeliveriesCount; i++) {
            HibernateSession.execReadonly(DeliveryExchangeLoadTest::loadStreets);
            final DeliveryTerminal deliveryTerminal = deliveryTerminals.get(random.nextInt(deliveryTerminals.size()));
            HibernateSession.execReadonly(() -> {
                updatePrices(deliveryTerminal.getDepartmentEntityId());
                loadDeliveryOrders(callCenterNumber);
            });
            HibernateSession.execAndUpdateRevision(() -> {
                if (!ordersIds.isEmpty() && random.nextInt(100) < 50) { //с вероятностью 50% обновляем заказ
                    Guid orderId = ordersIds.get(random.nextInt(ordersIds.size()));
                    updateDeliveryOrder(orderId);
                } else {
                    Guid orderId = createNewDeliveryOrder(deliveryTerminal);
                    ordersIds.add(orderId);
                }
            });
        }
    }

    /**
     * Fetches every delivery terminal from revision -1 and discards the result.
     */
    private static void loadTerminals() {
        DeliveryTerminalService.getAllDeliveryTerminals(-1);
    }

    /**
     * Fetches all streets from revision -1 and discards the result.
     */
    private static void loadStreets() {
        StreetService.getStreets(-1);
    }

    //регистрация заказа на доставку
    private Guid createNewDeliveryOrder(@NotNull DeliveryTerminal deliveryTerminal) {
        // Builds a new delivery for the given terminal with a random customer, street and product,
        // and saves it through the service. Its id is returned so later steps can update it.
        DeliveryOrder deliveryOrder = DeliveryTestUtil.createDeliveryOrder(deliveryOrdersDao, getRandomCustomer(), deliveryByCourier,
                getRandomStreet(), getRandomProduct(), null, cashPaymentType, deliveryTerminal, false);
        DeliveryOrdersService.saveDeliveryOrder(deliveryOrder);
        return deliveryOrder.getId();
    }

    //изменения в заказе
    private void updateDeliveryOrder(@NotNull Guid orderId) {
        // Loads the one delivery for the id, changes only its comment and saves it back.
        // getOnlyElement throws unless exactly one order comes back. The comment embeds the string
        // form of the Random object, not a drawn number.
        DeliveryOrdersBrdDataLoadingResponse deliveryOrdersBrdDataLoadingResponse = DeliveryOrdersService.loadDeliveryOrder(new DeliveryOrdersBrdDataLoadingRequest(), orderId);
        DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse = deliveryOrdersBrdDataLoadingResponse.getDeliveryOrdersLoadingResponse();
        Collection<DeliveryOrder> deliveryOrders = deliveryOrdersLoadingResponse.getDeliveryOrders();
        DeliveryOrder deliveryOrder = Iterables.getOnlyElement(deliveryOrders);
        deliveryOrder.setComment(String.format("Id: %s, random: %s", orderId, random));
        DeliveryOrdersService.saveDeliveryOrder(deliveryOrder);
    }

    //загрузка цен
    private void updatePrices(Guid departmentId) {
        // Requests price-list items for the department at the current instant and discards them.
        // The department is read from the entity manager and cast to Department.
        Date current = new Date();
        final Department department = (Department) entityManager.get(departmentId);
        ProductsService.getPriceListItems(current, current, Lists.newArrayList(department), false);
    }

    //загрузка заказов на доставку
    private void loadDeliveryOrders(int callCenterNumber) {
        // Loads deliveries from one day ago until now that changed after this call center's stored
        // revision, which is -1 on its first call. It then stores the highest revision seen, or
        // keeps the old one if nothing came back.
        final Date date = new Date();
        DateTime dateTime = new DateTime(date.getTime());
        int revision = callCenterStoredRevision.containsKey(callCenterNumber) ? callCenterStoredRevision.get(callCenterNumber) : -1;
        DeliveryOrdersLoadingRequest request = new DeliveryOrdersLoadingRequest(dateTime.minusDays(1).toDate(), date, revision);
        DeliveryOrdersLoadingResponse result = DeliveryOrdersService.loadDeliveryOrders(request);

        for (DeliveryOrder deliveryOrder : result.getDeliveryOrders()) {
            if (deliveryOrder.getRevision() > revision) {
                revision = deliveryOrder.getRevision();
            }
        }
        callCenterStoredRevision.put(callCenterNumber, revision);
    }
}
