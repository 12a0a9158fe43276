/*
 * Builds a store operations report from accounting transactions. It runs one grouped query and
 * splits each result row into an outgoing item and an incoming item, then merges these into
 * aggregated items keyed by their field values. build sets up projections from the grouping's
 * detalization handlers plus account, sum and product projections, and runs the filter's criteria
 * limited by date and to transactions with a product on either side. Each half goes through
 * appendRow, which keeps store-side items that satisfy the filter, clears fields outside the
 * grouping and merges by key. Static helpers fill document sums and header fields afterwards.
 */
package resto.back.reports.store_operations;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.documents.DocumentType;
import resto.back.reports.StoreDataDirection;
import resto.back.reports.store_operations.StoreOperationsDetalization.Handler;
import resto.back.reports.store_operations.StoreOperationsDetalization.ResultHandler;
import resto.back.reports.store_operations.header_filler.DocumentHeaderFiller;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.AbstractInvoiceItem;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.ConstantProjection;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.index.IntervalCriteria;
import resto.rpc.UsesDB;
import resto.utils.DecimalUtils;
import resto.utils.Functions;
import resto.utils.collect.AmountMap;
import resto.utils.math.Decimal;
import resto.utils.reflect.ReflectionUtil;

public class StoreOperationsReportBuilder {
    /**
     * May be null; then no date restriction applies and the report gets no start, end, income or
     * outcome totals.
     */
    private final IntervalCriteria<Date> dateCriteria;

    private final StoreOperationsReportFilter filter;
    private final StoreOperationsReportGrouping grouping;
    /**
     * One handler per grouping detalization, in grouping order; build appends the direction
     * handler to this same list when the filter is not INOUT.
     */
    private final List<Handler> detalizationHandlers;

    /**
     * Merged items of the current build, keyed by a by-value copy of each item's base fields.
     */
    private final Map<StoreOperationsReportKey, StoreOperationsReportItem> aggregatedItems = new HashMap<>();

    public StoreOperationsReportBuilder(IntervalCriteria<Date> dateCriteria,
                                        StoreOperationsReportGrouping grouping,
                                        StoreOperationsReportFilter filter) {
        // Grouping and filter are required, while dateCriteria may be null.
        if(grouping == null) throw RestoException.format("grouping == null");
        if(filter == null) throw RestoException.format("filter == null");
        this.dateCriteria = dateCriteria;
        this.filter = filter;
        this.grouping = grouping;

        detalizationHandlers = Lists.newArrayList();
        for(StoreOperationsDetalization detalization : grouping.getDetalizations()) {
            detalizationHandlers.add(detalization.getHandler());
        }
    }

    public StoreOperationsReportFilter getFilter() { return filter; }

    public StoreOperationsReportGrouping getGrouping() { return grouping; }

    public List<Handler> getDetalizationHandlers() {
        return detalizationHandlers;
    }

    @UsesDB
    public StoreOperationsReport build() {

        grouping.fix();
        // Clearing keeps items from an earlier build from merging into this one.
        aggregatedItems.clear();

        StoreOperationsReport report = new StoreOperationsReport();

        List<ResultHandler> handlersFrom = Lists.newArrayList();
        List<ResultHandler> handlersTo = Lists.newArrayList();

        // Unless both directions are requested, the direction detalization handler is added, so
        // its projections are also read into both items of each row.
        if(filter.getDataDirection() != StoreDataDirection.INOUT) {
            detalizationHandlers.add(StoreOperationsDetalization.OPERATION_DIRECTION.getHandler());
        }

        ProjectionBuilder projectionBuilder = new ProjectionBuilder();

        // Each handler appends projections twice, once for the from side and once for the to side,
        // giving separate result handlers that later fill itemFrom and itemTo from the same row.
        for (Handler handler : detalizationHandlers) {
            handlersFrom.add(handler.appendProjection(projectionBuilder, grouping, false));
            handlersTo.add(handler.appendProjection(projectionBuilder, grouping, true));
        }

        TypedProjection<Account> projAccountFrom = AccountingTransaction.FROM.getAccount().typedGroupValue();
        projectionBuilder.append(projAccountFrom);

        TypedProjection<Account> projAccountTo = AccountingTransaction.TO.getAccount().typedGroupValue();
        projectionBuilder.append(projAccountTo);

        TypedProjection<Decimal> projSum = AccountingTransaction.SUM.typedSum();        
        projectionBuilder.append(projSum);

        // Product columns are grouped only when the filter names products; otherwise constant null
        // projections leave product out of the grouping and appendRow sets no product.
        TypedProjection<Product> projProductFrom;
        TypedProjection<Product> projProductTo;
        if(filter.getProducts().isEmpty() && filter.getSecondaryProducts().isEmpty()) {
            projProductFrom = ConstantProjection.getNull();
            projProductTo = ConstantProjection.getNull();
        } else {
            projProductFrom = AccountingTransaction.FROM.getProduct().typedGroupValue();
            projProductTo = AccountingTransaction.TO.getProduct().typedGroupValue();
        }
        projectionBuilder.append(projProductFrom);
        projectionBuilder.append(projProductTo);

        Criteria criteria = filter.createCriteria();
        if(dateCriteria != null) {
            criteria.add(AccountingTransaction.DATE.satisfies(dateCriteria));
        }
        // Only transactions that move a product on at least one side are read.
        criteria.add(HibernateUtil.or(
            AccountingTransaction.FROM.getProduct().isNotNull(),
            AccountingTransaction.TO.getProduct().isNotNull()
        ));
        List<CriteriaResult> list = projectionBuilder.buildAndList(criteria);

        // For the OUT direction every item's values are negated after filling.
        boolean negateValues = filter.getDataDirection() == StoreDataDirection.OUT;

        for(CriteriaResult row : list) {
            StoreOperationsReportItem itemFrom = new StoreOperationsReportItem();
            StoreOperationsReportItem itemTo = new StoreOperationsReportItem();

            for(ResultHandler handler : handlersFrom) {
                handler.setValue(itemFrom, row);
            }
            for(ResultHandler handler : handlersTo) {
                handler.setValue(itemTo, row);
            }

            Account fromAccount = row.get(projAccountFrom);
            Account toAccount = row.get(projAccountTo);
            Product fromProduct = row.get(projProductFrom);
            Product toProduct = row.get(projProductTo);
            // A null sum becomes zero before conversion.
            BigDecimal sum = DecimalUtils.guardNulls(row.get(projSum)).toBigDecimal();

            // When no handler filled a sum, the from side takes the negated transaction sum and
            // the to side the sum itself, with cost equal to sum; a row summing 100 gives -100 on
            // the from item and 100 on the to item.
            if(DecimalUtils.isNullOrZero(itemFrom.getSum())) {
                itemFrom.setSum(sum.negate());
                itemFrom.setCost(itemFrom.getSum());
            }
            if(DecimalUtils.isNullOrZero(itemTo.getSum())) {
                itemTo.setSum(sum);
                itemTo.setCost(itemTo.getSum());
            }

            if(negateValues) {
                itemFrom.negate();
                itemTo.negate();
            }

            // Each row is appended twice with roles swapped, so whichever account is a store
            // becomes primary; a transfer between two stores yields two items, one per store.
            appendRow(itemFrom, fromAccount, toAccount, fromProduct, toProduct);
            appendRow(itemTo, toAccount, fromAccount, toProduct, fromProduct);
        }

        report.getItems().addAll(aggregatedItems.values());

        // Start and end balances are store totals at the interval bounds; income adds the costs of
        // incoming items and outcome adds the costs of the rest, stored negated.
        if(dateCriteria != null) {
            BigDecimal startSum = totalSumAt(dateCriteria.getFrom());
            BigDecimal endSum = totalSumAt(dateCriteria.getTo());
            BigDecimal sumIncome = calcSum(report.getItems(), true);
            BigDecimal sumOutcome = calcSum(report.getItems(), false);

            report.setStartSum(startSum);
            report.setSumIncome(sumIncome);
            report.setSumOutcome(sumOutcome.negate());
            report.setEndSum(endSum);
        }

        return report;
    }

    /**
     * Takes the per-account totals at the date and sums those of the filter's primary stores, or
     * of all stores when none are selected.
     */
    private BigDecimal totalSumAt(Date date) {
        AmountMap<Account, BigDecimal> map = RestoServiceLocator.get(TransactionsDao.class).getTotalGroupedSum(date);
        return filter.getPrimaryStores().isEmpty()
                ? map.sumOfItems(RestoServiceLocator.get(EntityManager.class).getAll(Store.class))
                : map.sumOfItems(filter.getPrimaryStores());
    }

    /**
     * Keeps items whose incoming flag equals incomeCategory and sums their cost values.
     */
    private static BigDecimal calcSum(List<StoreOperationsReportItem> items, final boolean incomeCategory) {
        Iterable<StoreOperationsReportItem> filteredItems = Iterables.filter(items,
                item -> item.isIncoming() == incomeCategory);
        Iterable<BigDecimal> sumValues = Iterables.transform(filteredItems, StoreOperationsReportItem::getCost);
        return Functions.aggregate(sumValues, Functions.SUM);
    }

    /**
     * primaryAccount is dereferenced, so it must not be null; items whose primary account is not a
     * store are dropped.
     */
    protected void appendRow(StoreOperationsReportItem item, Account primaryAccount, Account secondaryAccount, Product primaryProduct, Product secondaryProduct) {
        if (!primaryAccount.isStore()) return;

        // Store, account and products are set before filtering so the filter judges the full item.
        item.setPrimaryStore((Store) primaryAccount);
        item.setSecondaryAccount(secondaryAccount);
        if (primaryProduct != null) {
            item.setProduct(primaryProduct);
        }
        if (secondaryProduct != null) {
            item.setSecondaryProduct(secondaryProduct);
        }

        if(!filter.isSatisfiedBy(item)) return;

        // After filtering, fields outside the grouping are cleared so items differing only in them
        // get equal keys and merge; without the PRODUCT detalization, rows for two products on the
        // same store fall into one item.
        if(!grouping.getDetalizations().contains(StoreOperationsDetalization.STORE))
            item.setPrimaryStore(null);

        if(!grouping.getDetalizations().contains(StoreOperationsDetalization.SECONDARY_ACCOUNT))
            item.setSecondaryAccount(null);

        if(!grouping.getDetalizations().contains(StoreOperationsDetalization.PRODUCT))
            item.setProduct(null);


        if(!grouping.getDetalizations().contains(StoreOperationsDetalization.SECONDARY_PRODUCT))
            item.setSecondaryProduct(null);

        // Without the direction detalization every item counts as not incoming, so calcSum adds
        // them all to outcome and income is zero.
        if(!grouping.getDetalizations().contains(StoreOperationsDetalization.OPERATION_DIRECTION))
            item.setIncoming(false);

        // The key is built after clearing, so cleared fields take no part in matching.
        StoreOperationsReportKey key = getItemKey(item);


        // The new item absorbs the old one's values and replaces it in the map.
        StoreOperationsReportItem oldItem = aggregatedItems.get(key);
        if(oldItem != null) {
            aggregateItems(item, oldItem);
        }
        aggregatedItems.put(key, item);
    }

    protected StoreOperationsReportKey getItemKey(StoreOperationsReportItem item) {
        return new StoreOperationsReportKey(item);
    }

    /**
     * Overridable merge step; the default adds withItem's values into item.
     */
    protected void aggregateItems(StoreOperationsReportItem item, StoreOperationsReportItem withItem) {
        item.add(withItem);
    }

    /**
     * Items without a document type, or whose type is not an invoice document, take the absolute
     * value of their own sum; invoice items are collected by document id and get their document's
     * sum from its invoice items.
     */
    public static void fillItemsDocumentSum(StoreOperationsReport report) {
        // соберем все документы в report
        Multimap<Guid, StoreOperationsReportItem> docIdToItem = HashMultimap.create();
        for (StoreOperationsReportItem item : report.getItems()) {
            DocumentType type = item.getDocumentType();
            if (type == null || !AbstractInvoiceDocument.class.isAssignableFrom(type.getDocumentClass())) {
                item.setDocumentSum(DecimalUtils.nullSafeAbs(item.getSum()));
                continue;
            }

            docIdToItem.put(item.getDocumentId(), item);
        }

        // получим суммы этих документов
        String alias = "doc";
        // Item sums and discount sums are totalled per document id and store.
        TypedProjection<BigDecimal> sumProj = AbstractInvoiceItem.SUM.typedSum();
        TypedProjection<BigDecimal> discountSumProj = AbstractInvoiceItem.DISCOUNT_SUM.typedSum();
        TypedProjection<Guid> docIdProj = AbstractInvoiceDocument.ID.tableAlias(alias).typedGroupValue();
        TypedProjection<Store> storeProj = AbstractInvoiceItem.STORE.typedGroupValue();
        List<CriteriaResult> result = getItemsInfo(docIdToItem.keySet(), alias, sumProj, discountSumProj, docIdProj, storeProj);

        for (CriteriaResult criteriaResult : result) {
            BigDecimal sum = criteriaResult.get(sumProj);
            Guid docId = criteriaResult.get(docIdProj);
            BigDecimal discount = criteriaResult.get(discountSumProj);
            Store store = criteriaResult.get(storeProj);

            // Document sum is item sum minus discount sum, made absolute, with nulls as zero; a
            // sum of 120 with discount 20 gives 100, and -50 with no discount gives 50.
            BigDecimal docSum = DecimalUtils.guardNulls(sum).subtract(DecimalUtils.guardNulls(discount)).abs();

            // Every item referring to this document gets the sum and the store of the result row.
            for (StoreOperationsReportItem item : docIdToItem.get(docId)) {
                item.setDocumentSum(docSum);
                item.setStore(store);
            }
        }
    }

    /**
     * Splits the ids into parts through PropertyUtil.split1 and, for each part, queries invoice
     * items joined to their invoice under docAlias, restricted to that part's ids, with the given
     * projections.
     */
    private static List<CriteriaResult> getItemsInfo(@NotNull Collection<Guid> docIds, @NotNull String docAlias, TypedProjection<?>... projections) {
        return PropertyUtil.split1(docIds, docIdsPart -> {
            Criteria criteria = HibernateSession.get().createCriteria(AbstractInvoiceItem.class)
                    .createAlias(AbstractInvoiceItem.INVOICE.getName(), docAlias)
                    .add(AbstractInvoiceDocument.ID.tableAlias(docAlias).isIn(docIdsPart));

            ProjectionBuilder projectionBuilder = new ProjectionBuilder();
            projectionBuilder.appendAll(projections);
            return projectionBuilder.buildAndList(criteria);
        });
    }

    public static void fillItemsDocumentHeaderFields(StoreOperationsReport report) {
        DocumentHeaderFiller.fillItemsDocumentHeaderFields(report);
    }

    /**
     * Copies only the StoreOperationsBaseItem fields of an item by deep copy and compares and
     * hashes them by value, so items with equal field values share one map entry.
     */
    protected static class StoreOperationsReportKey extends StoreOperationsBaseItem {

        public StoreOperationsReportKey() {
        }

        public StoreOperationsReportKey(StoreOperationsBaseItem item) {
            ReflectionUtil.unsafeDeepCopy(StoreOperationsBaseItem.class, item, this);
        }

        @Override
        public boolean equals(Object obj) {
            return ReflectionUtil.byValueEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return ReflectionUtil.byValueHashCode(this);
        }
    }
}
