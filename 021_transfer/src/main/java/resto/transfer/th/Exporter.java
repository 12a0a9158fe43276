/*
 * Exports one point of sale's sales for a time interval into a new numbered text file in a
 * directory. export() first loads the close-session events that overlap the interval, then, for
 * those sessions, the order payment events, item sale events and payment transactions. Sessions
 * and orders become Operation lines, sorted by date. Goods, discounts and payments are grouped by
 * order id and written right after their order's line, all below a Header. Sale and transaction
 * queries reuse the order criteria as a subquery, so they cover the same orders as the loaded
 * payments. setSessionNum must be called before export(), because export() stamps that number on
 * every operation.
 */
package resto.transfer.th;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.NotNull;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.config.PointOfSale;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.TypedCriteria;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;
import resto.utils.math.Decimal;

/**
 * Выгрузчик продажного бока БД на задний план.
 *
 */
public class Exporter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private static final PropertyValuesAllowedRaw<Guid> OPE_SESSION_ID = PropertyValuesAllowedRaw.ofLegacy(OrderPaymentEvent.SESSION_ID);
    /**
     * OPE_SESSION_ID is used both in the order-payment criteria and in the payment-transaction
     * query.
     */
    private static final PropertyValuesAllowedRaw<Guid> ISE_SESSION_ID = PropertyValuesAllowedRaw.ofLegacy(ItemSaleEvent.SESSION_ID);

    /**
     * ТТ, за которую выгружаем.
     */
    private final PointOfSale pointOfSale;
    /**
     * Интервал выгрузки.
     */
    private final Interval interval;
    /**
     * Папка, куда выгружать.
     */
    private final File directory;
    /**
     * Номер смены ККМ.
     */
    private int sessionNum = 1;

    /**
     * Nothing is checked or created here; the directory is created, or rejected, only when
     * export() runs.
     */
    public Exporter(final PointOfSale pointOfSale, final Interval interval, final File directory) {
        this.pointOfSale = pointOfSale;
        this.interval = interval;
        this.directory = directory;
    }

    /**
     * Выгрузить данные в файл
     *
     * @return файл, в который выгружались данные
     * @throws java.io.FileNotFoundException если файл не удалось создать
     */
    public File export() throws FileNotFoundException {
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Exporting data for POS %s for %s in %s", pointOfSale, interval, directory.getAbsolutePath()));

        // If the directory is missing and mkdirs fails, the exception built by
        // Exceptions.illegalArgument is thrown before any query or file is created.
        if (!directory.isDirectory() && !directory.mkdirs())
            throw Exceptions.illegalArgument("Directory %s doesn't exist and can't be created", directory.getAbsolutePath());

        // Operations are ordered by date with nulls last, ties broken by type order and then by an
        // arbitrary but stable order, so the write loop can stop at the first null date or one at
        // or after the interval end.
        final SortedSet<Operation> operations = Sets.newTreeSet(
                /* Сортируем по дате, а в случае равенства - по коду операции */
                Ordering.natural().nullsLast()
                        .onResultOf(Operation.dateFunction())
                        .compound(Ordering.natural().onResultOf(Operation.typeOrderFunction()))
                        .compound(Ordering.arbitrary())
        );

        // Maps.uniqueIndex throws IllegalArgumentException if two loaded sessions share a session
        // id, so each session id must be unique for this POS and interval.
        final Map<Guid, CloseSessionEvent> sessions = Maps.uniqueIndex(loadSessions(), input -> input.getSessionId());
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%d sessions loaded.", sessions.size()));

        // Добавляем в список все открытия и закрытия смен
        operations.addAll(Collections2.transform(sessions.values(), Operation.fromSessionFunction()));
        // Each session adds two operations, one from each transform. Together with the order
        // operations, they are stamped with the same session number below.
        operations.addAll(Collections2.transform(sessions.values(), Operation.fromSessionToOT13Function()));

        // Добавляем в список все заказы
        final Collection<OrderPaymentEvent> orderPaymentEvents = loadOrderPaymentEvents(sessions.keySet());
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%d orders loaded.", orderPaymentEvents.size()));
        // Sales and payment transactions are not restricted to the interval directly. They are
        // tied to it through the order subquery in createOrderIdSubCriteria.
        final Collection<ItemSaleEvent> sales = loadSales(sessions.keySet());
        final Collection<OrderPaymentTransaction> paymentTransactions = loadPaymentTransactions(sessions.keySet());
        operations.addAll(Collections2.transform(orderPaymentEvents, Operation.fromOrderFunction(sessions)));

        // устанавливаем номер смены ККМ
        for (final Operation operation : operations)
            operation.setThSessionNum(getSessionNum());

        // ArrayListMultimap keeps each order's entries in the order the query returned them, and
        // that is the order they are written in.
        final Multimap<Guid, Good> goods = transformSalesToGoods(sales);
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%d sale items loaded.", goods.size()));
        final Multimap<Guid, Payment> payments = transformTransactionsToPayments(paymentTransactions);
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%d payment items loaded.", payments.size()));
        final Multimap<Guid, Discount> discounts = getDiscounts(orderPaymentEvents);
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%d discount items loaded.", discounts.size()));

        // готовим файл для записи данных
        File newFile = getNewFile();
        // FileOutputStream throws FileNotFoundException if the chosen file cannot be created.
        // export() declares that exception.
        final PrintWriter writer = new PrintWriter(new FileOutputStream(newFile));
        try {
            /* создаем заголовок уникальные данные пишутся только сюда */
            final Header header = createHeader();
            /* write header */
            header.write(writer);

            for (Operation operation : operations) {
                // Operations are sorted with null dates last, so the first null or late date means
                // every later one is also null or late. Interval.isBefore(instant) is true when
                // the interval end is at or before the instant. For an interval ending 18:00, an
                // operation at exactly 18:00 ends the loop.
                if (operation.getDate() == null || interval.isBefore(operation.getDate().getTime()))
                    break;

                writer.println(operation.formatRecord());

                // Only order operations carry an order id. Their goods, then discount, then
                // payment lines follow the order line directly.
                final Guid orderId = operation.getOrderId();
                if (orderId != null) {
                    writeSubItems(writer, goods, orderId);
                    writeSubItems(writer, discounts, orderId);
                    writeSubItems(writer, payments, orderId);
                }
            }
        } finally {
            // Closing in finally releases the file even if formatting throws, but the partly
            // written file stays in the directory.
            writer.close();
        }

        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Data for POS %s for %s in %s exported successfully.",
                    pointOfSale, interval, directory.getAbsolutePath()));
        return newFile;
    }

    /**
     * Создает заголовок
     */
    private Header createHeader() {
        // The from-address is the formatted cash register number. The to-address is the literal
        // "chain" on a chain server, otherwise the replication department id.
        return new Header(
                new LocalDateTime(), pointOfSale.getCashRegister().getNumberFormatted(),
                ServerInstance.isChain()? "chain" :
                        RestoServiceLocator.get(ReplicationDao.class).getRmsDepartment().getDepartmentId(),
                pointOfSale.getName()
        );
    }

    /**
     * Запись всех строк с подсуммами.
     */
    private static void writeSubItems(final PrintWriter writer,
                                       final Multimap<Guid, ? extends Record> goods, final Guid orderId) {
        // Guava's Multimap.get returns an empty collection for an absent key, so an order with no
        // entries writes nothing.
        final Collection<? extends Record> records = goods.get(orderId);
        if (records == null)
            return;

        for (final Record record : records)
            writer.println(record.formatRecord());
    }

    /**
     * Получает новый по счету файл
     * @return файл
     */
    private File getNewFile() {
        // Names start at fl1 and take the first free number. If fl1 and fl3 exist, the result is
        // fl2. If fl1 and fl2 exist, it is fl3.
        final List<String> existingFiles = Arrays.asList(
                directory.list(new PrefixFileFilter(FILE_PREFIX, IOCase.INSENSITIVE)));
        int i = 1;
        String fileName;
        do {
            fileName = FILE_PREFIX + (i++);
        } while (existingFiles.contains(fileName));

        return new File(directory, fileName);
    }

    /**
     * Создает сумму скидки из списка Оплат
     * @param paymentEvents оплаты
     * @return скидки
     */
    private static Multimap<Guid, Discount> getDiscounts(final Collection<OrderPaymentEvent> paymentEvents) {
        // At most one discount per payment event, keyed by its order id.
        final Multimap<Guid, Discount> result = ArrayListMultimap.create();

        for (final OrderPaymentEvent paymentEvent : paymentEvents) {
            if (paymentEvent.getDiscount() != null) {
                // The discount is the order sum minus the sum after discount: 100.00 − 85.00 gives
                // 15.00, which Discount writes negated as -15.00. Events whose getDiscount() is
                // null get no discount line.
                result.put(paymentEvent.getOrderId(), new Discount(
                        paymentEvent.getOrderSum().subtract(paymentEvent.getOrderSumAfterDiscount())));
            }
        }

        return result;
    }

    /**
     * Загружает список сессий
     */
    private Collection<CloseSessionEvent> loadSessions() {
        // A session is selected when it belongs to this POS, started before the interval end, and
        // either closed at or after the interval start or is still open (null close date).
        // Together these select sessions that overlap the interval.
        return
                TypedCriteria.forClass(CloseSessionEvent.class)
                        .add(CloseSessionEvent.POINT_OF_SALE.isEqualTo(pointOfSale))
                        .add(HibernateUtil.or(
                                CloseSessionEvent.CLOSE_DATE.greaterOrEquals(interval.getStart().toDate()),
                                CloseSessionEvent.CLOSE_DATE.isNull()
                                )
                        )
                        .add(CloseSessionEvent.DATE.lessThan(interval.getEnd().toDate()))
                        .list();
    }

    /**
     * Загружает список оплат для предоставленных сессий
     */
    private Collection<OrderPaymentEvent> loadOrderPaymentEvents(Collection<Guid> sessionIds) {
        return
                TypedCriteria.forClass(OrderPaymentEvent.class)
                        .addAll(getOrderCriterions(sessionIds))
                        .list();
    }

    /**
     * Критерии для получения оплат
     * @param sessionIds сессии
     * @return критерий
     */
    @NotNull
    private Criterion[] getOrderCriterions(final Collection<Guid> sessionIds) {
        // An order qualifies when its session was loaded, its close time falls between interval
        // start (inclusive) and end, its sum after discount is nonzero, and it is not storned
        // (false or null).
        final List<Criterion> result = Lists.<Criterion>newArrayList(
                OPE_SESSION_ID.isIn(sessionIds),
                OrderPaymentEvent.CLOSE_TIME.betweenIncludingLower(interval.getStart().toDate(), interval.getEnd().toDate()),
                OrderPaymentEvent.SUM_AFTER_DISCOUNT.isNotEqualTo(BigDecimal.ZERO),
                HibernateUtil.or(
                        OrderPaymentEvent.STORNED.isEqualTo(false),
                        OrderPaymentEvent.STORNED.isNull()
                )
        );

        // The criteria are returned as an array, so the same list can fill both the TypedCriteria
        // query and the DetachedCriteria subquery.
        return result.toArray(new Criterion[result.size()]);
    }

    /**
     * Преобразует продажи в соответствующие строки
     * @param saleEvents продажи
     * @return строки с заказами
     */
    private static Multimap<Guid, Good> transformSalesToGoods(final Collection<ItemSaleEvent> saleEvents) {
        final Multimap<Guid, Good> result = ArrayListMultimap.create();

        for (final ItemSaleEvent saleEvent : saleEvents)
            result.put(saleEvent.getOrderId(), Good.createBySaleEvent(saleEvent));

        return result;
    }

    /**
     * Загружает список продаж
     */
    private Collection<ItemSaleEvent> loadSales(final Collection<Guid> sessionIds) {
        // используя критерии оплат, запрашиваем продажи для заказов этих сессий
        return TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.ORDER_ID.isIn(createOrderIdSubCriteria(sessionIds)))
                        .add(ISE_SESSION_ID.isIn(sessionIds))
                        .add(ItemSaleEvent.DISH_AMOUNT.isNotEqualTo(BigDecimal.ZERO))
                        .add(ItemSaleEvent.DISH_SUM.isNotEqualTo(BigDecimal.ZERO))
                        .list();
    }

    /**
     * Преобразует проводки в оплаты
     * @param paymentTransactions проводки
     * @return оплаты
     */
    private static Multimap<Guid, Payment> transformTransactionsToPayments(final Collection<OrderPaymentTransaction> paymentTransactions) {
        final Multimap<Guid, Payment> result = ArrayListMultimap.create();

        for (final OrderPaymentTransaction paymentTransaction : paymentTransactions)
            result.put(paymentTransaction.getOrderId(), Payment.createByPaymentTransaction(paymentTransaction));

        return result;
    }

    /**
     * Загружает список проводок
     */
    private Collection<OrderPaymentTransaction> loadPaymentTransactions(final Collection<Guid> sessionIds) {
        //TODO: нет ли тут ситуации, когда в разных сменах могут пересечься id заказов?
        return TypedCriteria.forClass(OrderPaymentTransaction.class)
                .add(OrderPaymentTransaction.ORDER_ID.isIn(createOrderIdSubCriteria(sessionIds)))
                .add(OPE_SESSION_ID.isIn(sessionIds))
                .add(OrderPaymentTransaction.TYPE.isNotIn(
                        TransactionType.PREPAY_CLOSED,
                        TransactionType.PREPAY_CLOSED_RETURN,
                        TransactionType.TIPS
                ))
                .add(OrderPaymentTransaction.SUM.isNotEqualTo(Decimal.ZERO))
                .list();
    }

    /**
     * Создаем новый DetachedCriteria с id заказов по критериям оплат, используя OrderPaymentEvent
     */
    private DetachedCriteria createOrderIdSubCriteria(Collection<Guid> sessionIds) {
        // A subquery on OrderPaymentEvent with the same criteria as loadOrderPaymentEvents,
        // projected to ORDER_ID. Each call builds fresh Criterion objects through
        // getOrderCriterions.
        final DetachedCriteria result = DetachedCriteria.forClass(OrderPaymentEvent.class);
        final Criterion[] orderCriterions = getOrderCriterions(sessionIds);

        for (Criterion criterion : orderCriterions)
            result.add(criterion);

        return result.setProjection(OrderPaymentEvent.ORDER_ID.value());
    }

    /**
     * Output files are named fl1, fl2 and so on. Existing files with this prefix are matched
     * ignoring case when listed.
     */
    public static final String FILE_PREFIX = "fl";

    /**
     * Defaults to 1 and is copied onto every operation during export().
     */
    public int getSessionNum() {
        return sessionNum;
    }

    public void setSessionNum(int sessionNum) {
        this.sessionNum = sessionNum;
    }
}
