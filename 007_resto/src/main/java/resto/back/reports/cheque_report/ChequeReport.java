/*
 * Builds a cheque report. For the chosen venues and business days it sums sales after discount,
 * order parts and divided guest counts for each closed cash session, then merges sessions into
 * rows by the RowInfo key that the detalization type returns. Each leaf row gets sales, order and
 * guest totals plus three averages, and a bottom-anchored total row repeats them for the whole
 * report. The constructor fixes the column layout, build fills the rows, and the detalization
 * type's setupReport runs last to adjust which columns are shown.
 */
package resto.back.reports.cheque_report;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.validator.NotNull;
import org.joda.time.LocalDate;

import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.RestoReport;
import resto.back.reports.RowAnchor;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DateFormatSettings;
import resto.config.Group;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;
import resto.web.EventsService;

/**
 * Отчет "Отчет по чекам"
 */
@DataClass
public class ChequeReport extends RestoReport {
    /**
     * Список заведений
     */
    @NotNull
    private Set<Group> groups;

    /**
     * Decides which sessions share a row and what the first column shows; setupColumns reads it
     * during construction, so it must be non-null by then.
     */
    private ChequeReportDetalizationType detalizationType;

    /**
     * Null or BOTH keeps all orders, while BANQUET or PLAIN filters on the banquet flag; see
     * addCriteriaForType.
     */
    private ChequeReportOrderType type;

    /**
     * Copied in the constructor; the exact instants select the close-session events used as row
     * keys, while their calendar days bound the business-day filter of the payment query.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * Passed to the detalization type when each session is turned into a row key.
     */
    private DateFormatSettings dateSettings;

    // Колонки отчета:
    // При группировке по дате столбцы Номер кассы и Номер сессии некорректны и не показываются
    // при группировке по сессиям номер кассы и номер сессии должны быть видны
    private ReportColumn columnCashRegisterNumber;
    /**
     * These start hidden; the sessions detalization shows them and SessionRowInfo fills them.
     */
    private ReportColumn columnSessionNumber;
    private ReportColumn columnDetalization;       // Настраиваемый по типу детализации;
    private ReportColumn columnSalesSum;
    private ReportColumn columnOrderCount;
    private ReportColumn columnGuestsCount;
    /**
     * Filled with sales divided by guests; columnAvgOrder gets sales divided by orders and
     * columnAvgGuests gets guests divided by orders.
     */
    private ReportColumn columnAvgCheque;
    private ReportColumn columnAvgOrder;
    private ReportColumn columnAvgGuests;

    @SuppressWarnings("UnusedDeclaration")
    protected ChequeReport() {
    }

    /**
     * Assigns every field before setupColumns, which reads detalizationType; a null
     * detalizationType fails there with a NullPointerException.
     */
    public ChequeReport(Set<Group> groups, ChequeReportDetalizationType detalizationType, ChequeReportOrderType type, Date dateFrom, Date dateTo, DateFormatSettings dateSettings) {
        super(new Date(), "ChequeReport");
        this.groups = groups;
        this.detalizationType = detalizationType;
        this.type = type;
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
        this.dateSettings = dateSettings;

        allowSort = true;

        setupColumns();
    }

    private void addCriteriaForType(Criteria criteria) {
        // Null or BOTH adds no restriction; otherwise BANQUET matches payments whose banquet flag
        // is true and PLAIN matches those whose flag is false.
        if (type != null && type != ChequeReportOrderType.BOTH) {
            criteria.add(OrderPaymentEvent.IS_BANQUET.isEqualTo(type == ChequeReportOrderType.BANQUET));
        }
    }

    private void setupColumns() {
        // The first column's name and type come from the detalization, so a MONTH date
        // detalization gives a MONTH-typed period column.
        columnDetalization = new ReportColumn(detalizationType.getColumnName(), detalizationType.getColumnType());
        columnDetalization.setSortable(true);

        columnCashRegisterNumber = createColumn("cashNumber", ColumnType.INTEGER);
        columnCashRegisterNumber.setSortable(true);
        // Hidden until detalizationType.setupReport, which runs at the end of build, shows it.
        columnCashRegisterNumber.setDisplayable(false);

        columnSessionNumber = createColumn("session_number", ColumnType.INTEGER);
        columnSessionNumber.setSortable(true);
        columnSessionNumber.setDisplayable(false);

        columnAvgCheque = createColumn("average_guest_order", ColumnType.MONEY);
        columnAvgCheque.setSortable(true);

        columnAvgOrder = createColumn("average_cheque_sum", ColumnType.MONEY);
        columnAvgOrder.setSortable(true);

        columnSalesSum = createColumn("sales_sum", ColumnType.MONEY);
        columnSalesSum.setSortable(true);

        columnOrderCount = createColumn("cheque_count", ColumnType.AMOUNT);
        columnOrderCount.setSortable(true);

        columnGuestsCount = createColumn("guest_count", ColumnType.AMOUNT);
        columnGuestsCount.setSortable(true);

        columnAvgGuests = createColumn("avg_guest_count", ColumnType.AMOUNT);
        columnAvgGuests.setSortable(true);

        // The order of addColumn calls sets the column order: detalization, register, session
        // number, counts, sales, then the averages.
        addColumn(columnDetalization); // первая колонка
        addColumn(columnCashRegisterNumber);
        addColumn(columnSessionNumber);

        addColumn(columnOrderCount);

        addColumn(columnGuestsCount);
        addColumn(columnSalesSum);

        addColumn(columnAvgOrder);
        addColumn(columnAvgCheque);
        addColumn(columnAvgGuests);
    }

    public void build() {
        LocalDate dayFrom = new LocalDate(dateFrom);
        LocalDate dayTo = new LocalDate(dateTo);

        // Loaded once so each session id can be mapped back to its close event, which supplies the
        // row key's date, register and session number.
        final List<CloseSessionEvent> events = EventsService.getCloseSessionEvents(dateFrom, dateTo, groups, null);

        // Maps.uniqueIndex throws IllegalArgumentException if two events share a session id.
        final Map<Guid, CloseSessionEvent> sessionIdToEvent = Maps.uniqueIndex(events, sessionEvent -> sessionEvent.getSessionId());

        // Summed per session id, so each query row holds one session's sales after discount, order
        // parts and guest counts.
        final TypedProjection<BigDecimal> sumProjection = OrderPaymentEvent.SUM_AFTER_DISCOUNT.typedSum();
        final TypedProjection<BigDecimal> countProjection = OrderPaymentEvent.ORDER_PART.typedSum();
        final TypedProjection<BigDecimal> guestNumProjection = OrderPaymentEvent.NUM_GUESTS_DIVIDED.typedSum();
        final TypedProjection<Guid> sessionProjection = OrderPaymentEvent.SESSION_ID.typedGroupValue();


        // The lambda builds the query for the given groupsPart; the rows come back as one list.
        final List<CriteriaResult> result = PropertyUtil.split1(groups, groupsPart -> {
            ProjectionBuilder builder = new ProjectionBuilder();
            builder.append(sumProjection); //0
            builder.append(countProjection); //1
            builder.append(guestNumProjection); //2
            builder.append(sessionProjection); // 3

            // Subquery of the ids of sessions closed on business days from dayFrom to dayTo in
            // this part's groups; payments are matched to sessions through it, not by their own
            // dates.
            final DetachedCriteria sessionCriteria = DetachedCriteria.forClass(CloseSessionEvent.class)
                    .add(CloseSessionEvent.DATE.satisfies(DateUtils.getBizDaysCriteria(dayFrom, dayTo)))
                    .add(CloseSessionEvent.GROUP.isIn(groupsPart))
                    .setProjection(CloseSessionEvent.SESSION_ID.value());

            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentEvent.class);

            criteria.add(OrderPaymentEvent.SESSION_ID.isIn(sessionCriteria));
            // Storned orders are left out of every sum.
            criteria.add(OrderPaymentEvent.CRITERION_ORDER_NOT_STORNED);

            addCriteriaForType(criteria);

            // Orders with no guests are excluded from all sums, not only from the guest count.
            criteria.add(OrderPaymentEvent.NUM_GUESTS.isNotEqualTo(0));

            // A payment is kept only if its write-off type, user and reason are all null.
            criteria.add(HibernateUtil.and(OrderPaymentEvent.WRITEOFF_PAYMENT_TYPE.isNull(), OrderPaymentEvent.WRITEOFF_USER.isNull(), OrderPaymentEvent.WRITEOFF_REASON.isNull()));

            return builder.buildAndList(criteria);
        });

        final AmountMap<RowInfo, BigDecimal> groupedSalesSum = AmountMap.newInstance();
        final AmountMap<RowInfo, BigDecimal> groupedOrderCount = AmountMap.newInstance();
        final AmountMap<RowInfo, BigDecimal> groupedGuestsCount = AmountMap.newInstance();

        final Set<RowInfo> rowInfos = new HashSet<>();

        for (CriteriaResult row : result) {
            BigDecimal salesSum = row.get(sumProjection);
            BigDecimal orderCount = row.get(countProjection);
            BigDecimal guestsCount = row.get(guestNumProjection);

            final Guid sessionId = row.get(sessionProjection);

            CloseSessionEvent event = sessionIdToEvent.get(sessionId);

            // Rows whose keys are equal by RowInfo equals and hashCode accumulate into the same
            // totals; a SessionRowInfo key, for example, is equal for sessions with the same date,
            // register and session number.
            final RowInfo value = detalizationType.getRowInfo(event, dateSettings);

            rowInfos.add(value);
            // Null sums are skipped rather than added, so a key can be in rowInfos with no amount
            // in one of the maps.
            if (salesSum != null) {
                groupedSalesSum.add(value, salesSum);
            }
            if (orderCount != null) {
                groupedOrderCount.add(value, orderCount);
            }
            if (guestsCount != null) {
                groupedGuestsCount.add(value, guestsCount);
            }
        }

        // Sorted by RowInfo.compareTo, so all keys must be of one RowInfo subclass; SessionRowInfo
        // orders by date, register, then session number.
        final List<RowInfo> rowInfosSorted = new ArrayList<>(rowInfos);
        Collections.sort(rowInfosSorted);

        for (RowInfo detalization : rowInfosSorted) {
            BigDecimal salesSum = groupedSalesSum.getAmount(detalization);
            BigDecimal orderCount = groupedOrderCount.getAmount(detalization);
            BigDecimal guestsCount = groupedGuestsCount.getAmount(detalization);

            ReportRow reportRow = new ReportRow(0, 0, ReportRowType.LEAF);
            addRow(reportRow);

            // An average stays null when its divisor is null or zero. For example, sales 1200,
            // orders 4 and guests 10 give avgOrder 300, avgCheque 120 and avgGuests 2.5. DECIMAL64
            // rounds to 16 digits, so a non-terminating quotient such as 100/3 does not throw.
            final BigDecimal avgOrder = DecimalUtils.isNullOrZero(orderCount) ? null : salesSum.divide(orderCount, MathContext.DECIMAL64);
            final BigDecimal avgCheque = DecimalUtils.isNullOrZero(guestsCount) ? null : salesSum.divide(guestsCount, MathContext.DECIMAL64);
            final BigDecimal avgGuests = DecimalUtils.isNullOrZero(guestsCount) || DecimalUtils.isNullOrZero(orderCount) ? null : guestsCount.divide(orderCount, MathContext.DECIMAL64);

            set(reportRow, columnSalesSum, salesSum);
            set(reportRow, columnOrderCount, orderCount);
            set(reportRow, columnGuestsCount, guestsCount);
            set(reportRow, columnAvgGuests, avgGuests);
            set(reportRow, columnAvgCheque, avgCheque);
            set(reportRow, columnAvgOrder, avgOrder);
            set(reportRow, columnDetalization, detalization.getDate());

            // Lets the key fill extra cells; SessionRowInfo writes the register and session number
            // here.
            detalization.setupAdditionColumns(this, reportRow);
        }

        // The total row is pinned to the bottom, and its averages are ratios of the totals, not
        // means of the row averages: rows with 100 over 1 order and 300 over 2 orders average 100
        // and 150, but the total gives 400/3 ≈ 133.33.
        ReportRow totalRow = new ReportRow(0, 0, ReportRowType.GROUP_TOTAL);
        totalRow.setAnchor(RowAnchor.BOTTOM);
        addRow(totalRow);

        BigDecimal totalSales = groupedSalesSum.sumOfItems();
        setValue(totalRow, columnSalesSum, totalSales);

        BigDecimal totalGuests = groupedGuestsCount.sumOfItems();
        setValue(totalRow, columnGuestsCount, totalGuests);

        BigDecimal totalOrders = groupedOrderCount.sumOfItems();
        setValue(totalRow, columnOrderCount, totalOrders);

        // Unlike in leaf rows, a non-positive divisor yields zero instead of null.
        BigDecimal totalAvgCheque =  totalGuests.signum() > 0 ? totalSales.divide(totalGuests, MathContext.DECIMAL64) : BigDecimal.ZERO;
        BigDecimal totalAvgOrder =  totalOrders.signum() > 0 ? totalSales.divide(totalOrders, MathContext.DECIMAL64) : BigDecimal.ZERO;
        BigDecimal totalAvgGuests =  totalOrders.signum() > 0 ? totalGuests.divide(totalOrders, MathContext.DECIMAL64) : BigDecimal.ZERO;

        setValue(totalRow, columnAvgCheque, totalAvgCheque);
        setValue(totalRow, columnAvgOrder, totalAvgOrder);
        setValue(totalRow, columnAvgGuests, totalAvgGuests);

        // Runs after all rows exist; the sessions detalization uses it to show the register and
        // session number columns.
        detalizationType.setupReport(this);
    }
    /**
     * Takes a one-based month and subtracts one before passing it to DateInfo, so month 1 becomes
     * 0.
     */
    public static Date makeDate(int year, int month, int day) {
        return new DateInfo(year, month - 1, day).toDate();
    }

    /**
     * These getters let detalization types and RowInfo subclasses fill cells and change which
     * columns are shown.
     */
    public ReportColumn getColumnCashRegisterNumber() {
        return columnCashRegisterNumber;
    }

    public ReportColumn getColumnSessionNumber() {
        return columnSessionNumber;
    }

    public ReportColumn getColumnDetalization() {
        return columnDetalization;
    }

    public ReportColumn getColumnSalesSum() {
        return columnSalesSum;
    }

    public ReportColumn getColumnOrderCount() {
        return columnOrderCount;
    }

    public ReportColumn getColumnGuestsCount() {
        return columnGuestsCount;
    }

    public ReportColumn getColumnAvgCheque() {
        return columnAvgCheque;
    }

    public ReportColumn getColumnAvgOrder() {
        return columnAvgOrder;
    }

    public ReportColumn getColumnAvgGuests() {
        return columnAvgGuests;
    }
}
