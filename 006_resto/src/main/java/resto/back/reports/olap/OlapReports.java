/*
 * Enumerates the OLAP report types, each naming the OLAP configuration it queries, the field that
 * carries the report date, optional order-deleted and deleted-with-writeoff fields, the permission
 * guarding it, and the date and non-date fields the query is indexed by. Callers resolve a type
 * from a configuration id with getReportTypeByReportId and call checkPermission before building
 * the report. They can seed the report's filters with getDateFilters, which puts a date range on
 * the first indexed date field. DELIVERIES reuses the SALES configuration id, so a lookup by that
 * id yields SALES.
 */
package resto.back.reports.olap;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.RestoException;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Тип OLAP-отчета.<p/>
 * <p/>
 * Задает OLAP-конфигурацию запроса к отчету через reportId
 * и различные мета-данные OLAP-конфигурации, зависящие от типа запроса или БД:
 * какие поля являются поля с датой формирования запроса, какие поля есть удаление и удаление с
 * формированием списания, а также списки индексируемых полей.
 *
 */
@DataClassEntityField()
public enum OlapReports implements LocalizableName {
    /**
     * Stock report: dates come from EventDate, there are no deletion fields and no non-date index,
     * and getDateFilters throws for it.
     */
    STOCK("stockOlapConfig",
            "Отчёт по хранению",
            "EventDate",
            null,
            null,
            Permission.CAN_ACCESS_SALES_REPORTS,
            Collections.singletonList("EventDate"),
            Collections.<String>emptyList()
    ),
    /**
     * Sales report: its first indexed date field, OpenDate.Typed, is where getDateFilters puts the
     * date range, and SessionID is its only indexed non-date field.
     */
    SALES("salesOlapConfig",
            "Отчёт по продажам",
            "SessionID.OperDay",
            "OrderDeleted",
            "DeletedWithWriteoff",
            Permission.CAN_ACCESS_SALES_REPORTS,
            Arrays.asList("OpenDate.Typed", "OpenDate", "OpenDate.OperDay", "SessionID.OperDay"),
            Collections.singletonList("SessionID")
    ),

    /**
     * The first indexed date field, DateTime.DateTyped, receives the getDateFilters range, and
     * access needs the transactions permission rather than the sales one.
     */
    TRANSACTIONS("transactionsOlapConfig",
            "Отчёт по проводкам",
            "DateTime.OperDayFilter",
            null,
            null,
            Permission.CAN_VIEW_OLAP_TRANSACTIONS_REPORT,
            Arrays.asList("DateTime.DateTyped", "DateTime.Typed", "DateTime", "DateTime.Date", "DateTime.OperDayFilter"),
            Collections.singletonList("OrderId")
    ),

    /**
     * Shares the SALES configuration id and date and deletion fields but indexes no non-date
     * fields. getReportTypeByReportId never returns it, because the SALES check matches the same
     * id first, and getDateFilters throws for it.
     */
    DELIVERIES(SALES.reportId,
            "Отчет по доставкам",
            "SessionID.OperDay",
            "OrderDeleted",
            "DeletedWithWriteoff",
            Permission.CAN_ACCESS_SALES_REPORTS,
            Arrays.asList("OpenDate.Typed", "OpenDate", "OpenDate.OperDay", "SessionID.OperDay"),
            Collections.<String>emptyList()
    );
    
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Maps a type to its configuration id and passes null through; within this enum it only feeds
     * the list of valid ids in the unknown-id error.
     */
    private static final Function<OlapReports, String> FUNCTION_REPORT_ID = new Function<OlapReports, String>() {
        @Override
        public String apply(OlapReports input) {
            return input == null ? null : input.getReportId();
        }
    };

    /**
     * Идентификатор OLAP-конфигурации в рамках проекта.
     */
    @NotNull
    private final String reportId;

    /**
     * Поле с датой формирования OLAP-запроса.
     */
    @NotNull
    private final String dateOlapField;

    /**
     * Поле для определения удаления заказа.
     * <code>null</code>, если поле отсутствует.
     */
    @Nullable
    private final String orderDeletedOlapField;

    /**
     * Поле для определения удаления с формированием списания.
     * <code>null</code>, если поле отсутствует.
     */
    @Nullable
    private final String deletedWithWriteoffOlapField;

    /**
     * Разрешения, необходимые для доступа к OLAP-отчетам.
     */
    @NotNull
    private final Permission permission;

    /**
     * Список OLAP-полей с датами по которым индексируется запрос.
     */
    private final List<String> indexedDateOlapFields;

    /**
     * Список OLAP-полей с по которым индексируется запрос.
     */
    private final List<String> indexedNonDateOlapFields;

    /**
     * Keeps both lists by reference; the getters hand out unmodifiable views, so they cannot be
     * changed through this type.
     */
    OlapReports(@NotNull String reportId, String localizedName, @NotNull String dateOlapField,
                @Nullable String orderDeletedOlapField, @Nullable String deletedWithWriteoffOlapField,
                @NotNull Permission permission, List<String> indexedDateOlapFields, List<String> indexedNonDateOlapFields) {
        this.reportId = reportId;
        this.dateOlapField = dateOlapField;
        this.orderDeletedOlapField = orderDeletedOlapField;
        this.deletedWithWriteoffOlapField = deletedWithWriteoffOlapField;
        this.permission = permission;
        this.indexedDateOlapFields = indexedDateOlapFields;
        this.indexedNonDateOlapFields = indexedNonDateOlapFields;
    }

    @NotNull
    public static OlapReports getReportTypeByReportId(@NotNull String reportId) throws RuntimeException {
        // Ids are matched in the order SALES, TRANSACTIONS, STOCK; DELIVERIES is never checked, so
        // its shared id resolves to SALES.
        if (reportId.equals(SALES.reportId)) {
            return SALES;
        }
        if (reportId.equals(TRANSACTIONS.reportId)) {
            return TRANSACTIONS;
        }
        if (reportId.equals(STOCK.reportId)) {
            return STOCK;
        }

        // Any other id ends in an exception listing all types and their distinct ids. The linked
        // set keeps declaration order and drops the repeated SALES id, giving stockOlapConfig,
        // salesOlapConfig, transactionsOlapConfig.
        Collection<OlapReports> values = Arrays.asList(values());
        throw RestoException.format("Unknown reportId '%s'. Valid values for report types %s are %s",
                reportId, values, Sets.newLinkedHashSet(Collections2.transform(values, FUNCTION_REPORT_ID)));
    }

    /**
     * Проверить разрешения, необходимые для получения OLAP-отчета.
     */
    public void checkPermission() {
        // Для фронтовых клиентов проверка разрешения пропускается.
        final TerminalSession terminalSession = TerminalSessionImpl.tryGet();
        // Without a terminal session the permission is enforced. For front clients only a debug
        // line is written, naming the bypassed permission and whether the user holds
        // CAN_VIEW_FRONT_REPORTS, which is looked up just for that message.
        if (terminalSession == null || !ClientTypes.isFront(terminalSession.getClientType())) {
            PermissionHelper.checkPermission(permission);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Bypassing %s(%s) permission check of OLAP %s for %s user %s %s %s(%s) permission",
                    permission, permission.getCode(), this, terminalSession.getClientType(),
                    TerminalSessionImpl.getUserSafe(),
                    TerminalSessionImpl.checkPermission(Permission.CAN_VIEW_FRONT_REPORTS) ? "having" : "NOT HAVING",
                    Permission.CAN_VIEW_FRONT_REPORTS, Permission.CAN_VIEW_FRONT_REPORTS.getCode()));
        }
    }


    /**
     * Получить дефолтные фильтры в OLAP-отчете.
     */
    public static Map<String, FilterCriteria<?>> getDateFilters(OlapReports type) {
        // Spans the range from DateUtils.MIN_DATE_WORKAROUND to DateUtils.MAX_DATE, so the indexed
        // date field still gets a criterion when the caller gives no dates.
        return getDateFilters(type, DateUtils.MIN_DATE_WORKAROUND, DateUtils.MAX_DATE);
    }

    /**
     * Получить настроечные фильтры в OLAP-отчете.
     */
    public static Map<String, FilterCriteria<?>> getDateFilters(OlapReports type, Date from, Date to) {
        // One range criterion from from to to is keyed by the type's first indexed date field:
        // OpenDate.Typed for SALES, DateTime.DateTyped for TRANSACTIONS. The result is a fresh
        // linked map, so callers can add further filters to it. STOCK and DELIVERIES get an
        // exception asking for an explicit date range filter.
        FilterCriteria<?> filter = new FilterDateRangeCriteria(from, to);
        if (type == SALES) {
            return Maps.newLinkedHashMap(Collections.singletonMap(SALES.getIndexedDateOlapFields().get(0), filter));
        }
        if (type == TRANSACTIONS) {
            return Maps.newLinkedHashMap(Collections.singletonMap(TRANSACTIONS.getIndexedDateOlapFields().get(0), filter));
        }
        throw RestoException.format("You have to add FilterDateRangeCriteria to build %s olap report", type.name());
    }

    @NotNull
    public String getReportId() {
        return reportId;
    }

    @NotNull
    public String getDateOlapField() {
        return dateOlapField;
    }

    @Nullable
    public String getOrderDeletedOlapField() {
        return orderDeletedOlapField;
    }

    @Nullable
    public String getDeletedWithWriteoffOlapField() {
        return deletedWithWriteoffOlapField;
    }

    @NotNull
    public Permission getPermission() {
        return permission;
    }

    /**
     * Returns a read-only view backed by the list given to the constructor.
     */
    public List<String> getIndexedDateOlapFields() {
        return Collections.unmodifiableList(indexedDateOlapFields);
    }

    public List<String> getIndexedNonDateOlapFields() {
        return Collections.unmodifiableList(indexedNonDateOlapFields);
    }
}
