/*
 * Remote operations for store reports, plus persistence of report settings and saved report
 * layouts. Most report operations turn the requested dates into business-day criteria with
 * DateUtils.getBizDaysCriteria, build a report or a builder, and return the built result.
 * getStoreOperationsReport assembles its own filter and grouping, and without product detail it
 * uses a subclass of the builder that merges rows per document. The layout operations share one
 * StoreReportManagerSetupList, whose map is keyed first by setup type and then by name. Every
 * change to that map is followed by update().
 */
package resto.back.store;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.reports.DateDetalization;
import resto.back.reports.cheque_report.ChequeReport;
import resto.back.reports.cheque_report.ChequeReportDetalizationType;
import resto.back.reports.cheque_report.ChequeReportOrderType;
import resto.back.reports.counteragent.CounteragentReport;
import resto.back.reports.invoice_report.InvoiceReport;
import resto.back.reports.invoice_report.InvoiceReportGroupType;
import resto.back.reports.op1.OP1ReportData;
import resto.back.reports.store_operations.StoreOperationsDetalization;
import resto.back.reports.store_operations.StoreOperationsReport;
import resto.back.reports.store_operations.StoreOperationsReportBuilder;
import resto.back.reports.store_operations.StoreOperationsReportFilter;
import resto.back.reports.store_operations.StoreOperationsReportGrouping;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.reports.turnover.StoreTurnoverReport;
import resto.back.reports.turnover.StoreTurnoverReportBuilder;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateInterval;
import resto.utils.DateUtils;

@RemoteService(name = "storeReports")
public class StoreReportsService {

    @UsesDB
    @Op
    public static CounteragentReport getCounteragentReport(
            @Arg(value = "dateFrom") Date dateFrom,
            @Arg(value = "dateTo") Date dateTo,
            @Arg(value = "user") User user) {
        // Dates are converted to business-day criteria before the report is built, so the period
        // follows business days rather than raw timestamps.
        CounteragentReport report = new CounteragentReport(user, DateUtils.getBizDaysCriteria(dateFrom, dateTo));
        report.build();
        return report;
    }

    @Op
    @UsesDB
    public static ChequeReport getChequeReport(
            @Arg(value = "dateInterval") DateInterval dateInterval,
            @Arg(value = "detalization") ChequeReportDetalizationType detalization,
            @Arg(value = "ordersType") ChequeReportOrderType orderType,
            @Arg(value = "groups") Set<Group> groups) {
        // Date formatting comes from the corporation's settings, not from the request.
        ChequeReport report = new ChequeReport(
                groups,
                detalization,
                orderType,
                dateInterval.getDateFrom(),
                dateInterval.getDateTo(),
                CorporationService.getCorporation().getDateFormatSettings()
        );
        report.build();
        return report;
    }

    @Op
    @UsesDB
    @IgnoreUsageCheck("В RMS-38944 заменён новым отчётом; можно удалить")
    public static InvoiceReport getIncomingInvoiceReport(
            @Arg(value = "dateInterval") DateInterval dateInterval,
            @Arg(value = "stores") Collection<Store> stores,
            @Arg(value = "groupType") InvoiceReportGroupType groupType) {
        // The Date bounds of the interval are converted to LocalDate, dropping the time of day.
        InvoiceReport report = new InvoiceReport(
                new LocalDate(dateInterval.getDateFrom()), new LocalDate(dateInterval.getDateTo()),
                stores, groupType);
        report.build();
        return report;
    }

    @UsesDB
    @Op
    public static StoreTurnoverReport getStoreTurnoverReport(
            @Arg(value = "dateFrom") @NotNull Date dateFrom,
            @Arg(value = "dateTo") @NotNull Date dateTo,
            @Arg(value = "stores") @Nullable Collection<Store> stores,
            @Arg(value = "counteragents") @Nullable Collection<User> counteragents,
            @Arg(value = "category") @Nullable ProductCategory category,
            @Arg(value = "extendReport") boolean extendReport
    ) {
        // Costs are treated as excluding NDS only when every considered store uses costs without
        // NDS. The first store that doesn't clears the flag and ends the scan, and an empty
        // collection leaves it true.
        boolean withoutNds = true;
        // A null stores argument means all stores known to the EntityManager are checked, while
        // the builder still receives null.
        for (Store store : stores != null ? stores : RestoServiceLocator.get(EntityManager.class).getAll(Store.class)) {
            if (!StoreUtil.isUsingCostsWithoutNds(store)) {
                withoutNds = false;
                break;
            }
        }

        // Counteragents are copied into a HashSet, and a null collection stays null.
        return new StoreTurnoverReportBuilder(stores, counteragents == null ? null : Sets.newHashSet(counteragents),
                DateUtils.getBizDaysCriteria(dateFrom, dateTo), withoutNds, extendReport, category).build();
    }

    @Op
    public static void addCustomSummaryReportSettings(@Arg(value = "reportSettings") ByValue<StoreSummaryReportSettings> reportSettings) {
        // The saved or updated entity, not the incoming value, receives the user and the deletion
        // state.
        StoreSummaryReportSettings entity = EntityUtil.saveOrUpdateEntity(reportSettings);
        entity.setLastUpdateUser(TerminalSessionImpl.getUserSafe());

        // A deleted flag goes through markDeleted. Otherwise setDeleted is called with false,
        // which clears a deletion flag the stored entity may already carry.
        if (reportSettings.value().isDeleted()) {
            entity.markDeleted();
        } else {
            entity.setDeleted(reportSettings.value().isDeleted());
        }
    }

    @Op
    public static void removeCustomReportSettings(@Arg(value = "reportSettings") StoreSummaryReportSettings reportSettings) {
        // The last update user is set before marking the entity deleted, so the deletion is
        // attributed to the session user.
        reportSettings.setLastUpdateUser(TerminalSessionImpl.getUserSafe());
        reportSettings.markDeleted();
    }

    @Op
    public static void removeStoreReportManagerSetup(@Arg(value = "name") String name, @Arg(value = "type") StoreReportManagerSetupType type) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        StoreReportManagerSetupList setupsList = em.getSingleton(StoreReportManagerSetupList.class);
        // An unknown type or name leaves the list untouched, and update() is not called.
        if (setupsList.getList().containsKey(type)) {
            if (setupsList.getList().get(type).containsKey(name)) {
                setupsList.getList().get(type).remove(name);
                setupsList.update();
            }
        }
    }

    @Op
    public static void addStoreReportManagerSetup(@Arg(value = "name") String name,
                                                  @Arg(value = "layout") String layout,
                                                  @Arg(value = "user") User user,
                                                  @Arg(value = "shared") boolean isShared,
                                                  @Arg(value = "type") StoreReportManagerSetupType type) {

        // The list is taken from getAll, or created with a fresh Guid when none exists.
        StoreReportManagerSetupList setupsList = getOrCreateSetupsList();

        // Ensures the inner map exists before put; otherwise get(type) would return null for a new
        // type.
        addTypeIfNotExists(type, setupsList);

        // A setup with the same name under the same type is replaced.
        setupsList.getList().get(type).put(name, new StoreReportManagerSetup(name, layout, user, isShared));
        setupsList.update();
    }

    private static void addTypeIfNotExists(StoreReportManagerSetupType type, StoreReportManagerSetupList setupsList) {
        if (!setupsList.getList().containsKey(type)) {
            setupsList.getList().put(type, new HashMap<>());
        }
    }

    private static StoreReportManagerSetupList getOrCreateSetupsList() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Collection<StoreReportManagerSetupList> setupsLists = em.getAll(StoreReportManagerSetupList.class);
        StoreReportManagerSetupList setupsList;
        if (setupsLists.isEmpty()) {
            setupsList = new StoreReportManagerSetupList(Guid.next());
        } else {
            // When several lists exist, the first one in the collection's iteration order is used.
            setupsList = (StoreReportManagerSetupList) setupsLists.toArray()[0];
        }
        return setupsList;
    }

    @Op
    @UsesDB
    public static StoreOperationsReport getStoreOperationsReport(
            @Arg(value = "dateFrom") Date dateFrom,
            @Arg(value = "dateTo") Date dateTo,
            @Arg(value = "stores") @Nullable Set<Store> stores,
            @Arg(value = "documentTypes") @Nullable List<DocumentType> documentTypes,
            @Arg(value = "productDetalization") boolean productDetalization,
            @Arg(value = "showCostCorrections") boolean showCostCorrections) {
        StoreOperationsReportFilter filter = new StoreOperationsReportFilter();

        // The filter's document types are cleared first, so a null or empty documentTypes argument
        // leaves the type list empty.
        filter.getDocumentTypes().clear();
        if (documentTypes != null && !documentTypes.isEmpty()) {
            filter.getDocumentTypes().addAll(documentTypes);
            // Cost correction transactions are added only when document types were given; with no
            // document types, showCostCorrections has no effect.
            if (showCostCorrections) {
                filter.getTransactionTypes().add(TransactionType.STORE_COST_CORRECTION);
            }
        }

        // A null stores set adds no primary-store restriction.
        if (stores != null) {
            filter.getPrimaryStores().addAll(stores);
        }

        // These six detalizations are always applied; product detail adds three product-level ones
        // on top.
        StoreOperationsReportGrouping grouping = new StoreOperationsReportGrouping();
        grouping.getDetalizations().addAll(Lists.newArrayList(
                StoreOperationsDetalization.OPERATION_DIRECTION,
                StoreOperationsDetalization.OPERATION_TYPE,
                StoreOperationsDetalization.OPERATION,
                StoreOperationsDetalization.STORE,
                StoreOperationsDetalization.SECONDARY_ACCOUNT,
                StoreOperationsDetalization.SECONDARY_COUNTERAGENT
        ));
        if (productDetalization) {
            grouping.getDetalizations().addAll(Lists.newArrayList(
                    StoreOperationsDetalization.PRODUCT,
                    StoreOperationsDetalization.PRODUCT_NDS,
                    StoreOperationsDetalization.PRODUCT_NDS_PERCENT
            ));
        } else {
            // Without product detail, rows are also grouped by day.
            grouping.setDateDetalization(DateDetalization.DAY);
        }

        IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
        StoreOperationsReportBuilder reportBuilder;
        if (productDetalization) {
            reportBuilder = new StoreOperationsReportBuilder(dateCriteria, grouping, filter);
        } else {
            // This subclass keys items only by direction, date, operation type, document id and
            // document number. As a result, all rows of one document on one date merge into a
            // single item, whatever their store, account or counteragent.
            reportBuilder = new StoreOperationsReportBuilder(dateCriteria, grouping, filter) {
                @Override
                protected StoreOperationsReportBuilder.StoreOperationsReportKey getItemKey(StoreOperationsReportItem item) {
                    StoreOperationsReportBuilder.StoreOperationsReportKey key = new StoreOperationsReportBuilder.StoreOperationsReportKey();
                    key.setIncoming(item.isIncoming());
                    key.setDate(item.getDate());
                    key.setType(item.getType());
                    key.setDocumentId(item.getDocumentId());
                    key.setDocumentNum(item.getDocumentNum());
                    return key;
                }

                @Override
                protected void aggregateItems(StoreOperationsReportItem item, StoreOperationsReportItem withItem) {
                    super.aggregateItems(item, withItem);
                    // When merged rows come from different primary stores, the store is cleared.
                    // For example, rows of one document from stores A and B yield an item with a
                    // null store.
                    if (!Objects.equals(item.getPrimaryStore(), withItem.getPrimaryStore())) {
                        item.setPrimaryStore(null);
                    }
                }
            };
        }

        StoreOperationsReport report = reportBuilder.build();

        // Document sums are filled only for the per-document rows built above. Header fields are
        // filled for both kinds of report.
        if (!productDetalization) {
            StoreOperationsReportBuilder.fillItemsDocumentSum(report);
        }
        StoreOperationsReportBuilder.fillItemsDocumentHeaderFields(report);

        return report;
    }

    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    public static StoreOperationsReport getCustomStoreOperationsReport(
            @Arg("dateFrom") Date dateFrom,
            @Arg("dateTo") Date dateTo,
            @Arg("filter") StoreOperationsReportFilter filter,
            @Arg("grouping") StoreOperationsReportGrouping grouping) {
        // Here the caller supplies filter and grouping directly, and the default builder is used
        // without the per-document merging.
        IntervalCriteria<Date> period = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
        return new StoreOperationsReportBuilder(period, grouping, filter).build();
    }

    @Op
    @UsesDB
    public static List<OP1ReportData> getCalculationCardReports(@Arg("department") DepartmentEntity department,
                                                                @Arg("productList") List<Product> productList,
                                                                @Arg("dateFrom") Date dateFrom,
                                                                @Arg("dateTo") Date dateTo) {
        List<OP1ReportData> result = new ArrayList<>();
        // Per-product results are concatenated in productList order; an empty list yields an empty
        // result.
        for (Product product : productList) {
            result.addAll(OP1ReportData.getCalculationCardReportsForOneDish(department, product, dateFrom, dateTo));
        }
        return result;
    }

}
