/*
 * Builds a store turnover report for a date interval from accounting transactions. build() runs
 * the steps in a fixed order: it creates the report, fills the counteragent product filter, and
 * loads opening balances into the start item. It then runs two grouped queries, one for incoming
 * and one for outgoing transaction sides, flags cost corrections and sorts the rows. Every product
 * maps to a single report row in the shared rows map, however many stores or transaction types
 * touch it. Each value that goes to an item is also added to the end item, so the end item is the
 * opening balance plus all movements, with outgoing movements negated.
 */
package resto.back.reports.turnover;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.back.store.recompute.ProductValue;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.rpc.UsesDB;
import resto.utils.DateInterval;
import resto.utils.DecimalUtils;
import resto.utils.Functions;
import resto.utils.ProductHelper;
import resto.utils.RowsComparator;
import resto.utils.collect.AmountMap;
import resto.utils.math.Decimal;

public class StoreTurnoverReportBuilder {
    /**
     * Used twice: as a query filter (the store-account IN condition) and as an in-memory filter in
     * buildBoundaryValues.
     */
    private final Collection<Store> stores; // all stores when none are given
    /**
     * Null both when the caller passes null and when it passes an empty set, so an empty set
     * behaves exactly like no counteragent selection.
     */
    private final Set<User> counteragents; // if null, then no counteragent columns
    /**
     * Starts empty when counteragents are given and is filled by fillCounteragentProducts;
     * appendToSingleItem skips any product missing from it, while null turns that filter off.
     */
    private final Set<Product> counteragentProducts; // if null, then all products
    @NotNull
    private final IntervalCriteria<Date> dateCriteria;
    private final boolean withoutNds;
    /**
     * Keeps one row per product so repeated appends for other stores or transaction types add into
     * the same cells instead of creating new rows.
     */
    private final Map<Product, ReportRow> rows; // report rows, indexed by product
    /**
     * Assigned at the start of build(); every other private method reads it and assumes build()
     * has already created it.
     */
    private StoreTurnoverReport report;
    private final ProductCategory productCategory;
    /**
     * With fewer stores than this, the balance query is restricted to the given stores; otherwise
     * all balances are loaded and filtered in memory.
     */
    private static final int STORE_COUNT_THRESHOLD = 5;
    private final boolean extendedReport;

    public StoreTurnoverReportBuilder(
        @Nullable Collection<Store> stores,
        @Nullable Set<User> counteragents,
        @NotNull IntervalCriteria<Date> dateCriteria,
        boolean withoutNds,
        boolean extendedReport,
        @Nullable ProductCategory productCategory
    ) {
        // Only null falls back to every store from the EntityManager; an empty collection is kept,
        // and the store filters then match nothing.
        this.stores = (stores != null)
            ? stores
            : RestoServiceLocator.get(EntityManager.class).getAll(Store.class);

        this.counteragents = counteragents != null && !counteragents.isEmpty() ? counteragents : null;
        this.counteragentProducts = this.counteragents == null ? null : Sets.<Product>newHashSet();

        this.dateCriteria = dateCriteria;
        this.withoutNds = withoutNds;
        this.productCategory = productCategory;
        this.rows = new HashMap<>();
        this.extendedReport = extendedReport;
    }

    @UsesDB
    public StoreTurnoverReport build() {
        // create report
        report = new StoreTurnoverReport(new Date(), "StoreTurnoverReport", new DateInterval(
            dateCriteria.getFrom(), dateCriteria.getTo()), withoutNds, extendedReport, counteragents);

        // prepare counteragent products subset list
        fillCounteragentProducts();

        // start item is filled with total balances of products at start date
        buildBoundaryValues(dateCriteria.getFrom(), report.getStartItem()); // quantity is also copied to end item here

        // transactions are grouped by incoming and outgoing parts separately for 'to' and 'from' sides of the transaction
        buildPart(true); // 'to' side (items that come in)
        buildPart(false); // 'from' side (items that go out)

        // Must follow both buildPart calls, because it flags only products that already have a
        // row.
        addCostCorrectionInfo();

        // sort rows by products
        report.sortRows(new RowsComparator(report).add(report.getProductColumn(), true,
            Functions.transformComparator(Product.FUNCTION_NAME)));

        return report;
    }

    // prepare counteragent products subset list
    private void fillCounteragentProducts() {
        if (!report.isWithCounteragentItem()) {
            return;
        }
        // The query runs for each part of the counteragent set that split1 hands to the lambda. It
        // selects the distinct products on the incoming side of INVOICE transactions whose
        // outgoing side belongs to one of the counteragents.
        List<?> list = PropertyUtil.split1(counteragents, (PropertyValues counteragentsPart) ->
            HibernateSession.get()
                .createCriteria(AccountingTransaction.class)
                .setProjection(AccountingTransaction.TO.getProduct().distinctValue())
                .add(AccountingTransaction.TYPE.isEqualTo(TransactionType.INVOICE))
                .add(AccountingTransaction.FROM.getCounteragent().isIn(counteragentsPart))
                .list());
        // Collecting into a set merges products that several parts returned.
        for (Object o : list) {
            counteragentProducts.add((Product) o);
        }
    }

    /**
     * Opening balances per store and product pair at the given date. They go in with a null type,
     * so getItem and the counteragent items are not involved.
     */
    private void buildBoundaryValues(Date date, StoreTurnoverItem item) {
        final TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);
        AmountMap<StoreProductPair, ProductValue> values;
        // Возможно, менее 5 точек.
        // Если нет - значит, складов много, не все, и нам все равно некоторые склады придется отбрасывать.
        // Так что тогда лучше грузить все объекты из БД и фильтровать их в памяти.
        if (stores.size() < STORE_COUNT_THRESHOLD) {
            values = transactionsDao.getTotalGroupedProductValues(date, stores, null);
        } else {
            values = transactionsDao.getTotalGroupedProductValues(date, null, null);
        }

        for (Map.Entry<StoreProductPair, ProductValue> entry : values.getAmounts().entrySet()) {
            final Product product = entry.getKey().getProduct();
            final Store store = entry.getKey().getStore();
            // Needed when the DAO was asked for all stores; it drops pairs whose store was not
            // selected.
            if (stores.contains(store)) {
                BigDecimal sum = entry.getValue().getSum();
                BigDecimal sumNds = entry.getValue().getSumNds();
                BigDecimal amount = entry.getValue().getAmount();
                // The DAO's sumNds is passed as the override, so NDS is recomputed from the sum
                // only when that value is null.
                computeNdsAndAppend(item, null, product, store, sum, amount, sumNds, null);
            }
        }
    }

    private void buildPart(boolean toFlag) {
        // toFlag picks which side of the transaction the amount, product, account and sign
        // properties refer to.
        AccountingTransaction.Part part = AccountingTransaction.getPartProperties(toFlag);
        // Column order here fixes the indices read from each result row below; inserting or
        // reordering a projection shifts every later index.
        final ProjectionList projectionList = Projections.projectionList()
            .add(AccountingTransaction.TYPE.groupBy()) // group by transaction type
            .add(part.getAmountSign().groupBy()) // group by sign
            .add(part.getProduct().groupBy()) // group by product
            .add(part.getAccount().groupBy()) // group by account (may be supplier)
            .add(AccountingTransaction.SUM.sum())
            .add(AccountingTransaction.SUM_NDS.sum())
            .add(part.getAmount().sum()); // sum of part amounts

        if (report.isWithCounteragentItem()) {
            // Adds the counteragent of the opposite side, for example the supplier on the outgoing
            // side when incoming goods are read.
            projectionList.add(AccountingTransaction.getPartProperties(!toFlag).getCounteragent().groupBy()); // group by the other side's counteragent
        }

        final Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
            .setProjection(projectionList)
            .add(AccountingTransaction.DATE.satisfies(dateCriteria))
            .add(part.getAccount().isIn(stores)); // only for stores

        final List<Object[]> resultRows = criteria.list();
        for (Object[] row : resultRows) {
            int idx = 0;
            final TransactionType type = (TransactionType) row[idx++];
            // The sign is read back only to be skipped, yet grouping by it still keeps movements
            // with different signs in separate rows.
            idx++; // skip sign
            final Product product = (Product) row[idx++];
            final Account account = (Account) row[idx++];
            // A null sum or amount becomes zero. The NDS sum stays null when absent, which makes
            // computeNdsAndAppend derive it from the sum.
            BigDecimal sum = DecimalUtils.guardNulls((Decimal) row[idx++]).toBigDecimal();
            BigDecimal incomeSumNds = (BigDecimal) row[idx++];
            BigDecimal amount = DecimalUtils.guardNulls((Decimal) row[idx++]).toBigDecimal();
            User counteragent = null;
            if (report.isWithCounteragentItem()) {
                counteragent = (User) row[idx++];
            }
            assert idx == row.length;
            // Rows whose account on this side is not a store, or which have no product, are
            // ignored; isStore makes the cast below valid.
            if (product != null && account.isStore()) {
                // we got a store item with non-empty product
                Store store = (Store) account;
                // for outgoing part, sum and amount signs must be inverted
                if (!toFlag) {
                    sum = sum.negate();
                    amount = amount.negate();
                    incomeSumNds = DecimalUtils.nullSafeNegate(incomeSumNds);
                }
                // find the place to put the amount into report table item
                StoreTurnoverItem item = getItem(type, amount, sum);
                BigDecimal overrideNds = incomeSumNds;
                computeNdsAndAppend(item, type, product, store, sum, amount, overrideNds, counteragent);
            }
        }
    }

    /**
     * Works out the NDS sum, converts the sum to the report's NDS mode and adds the values to the
     * chosen item, the end item and, if they apply, the counteragent items.
     */
    private void computeNdsAndAppend(StoreTurnoverItem item, @Nullable TransactionType type, Product product, Store store, @NotNull BigDecimal sum, BigDecimal amount, @Nullable BigDecimal overrideNds, @Nullable User counteragent) {
        // вычисляем НДС для этой формы
        final BigDecimal
                productNdsPercent = ProductHelper.getVatPercent(product);

        boolean usingCostsWithoutNds = StoreUtil.isUsingCostsWithoutNds(store);
        BigDecimal ndsSum;
        // An explicit NDS value wins. Otherwise the store's cost mode decides whether NDS is
        // derived from a sum without NDS or from a sum that includes it.
        if (overrideNds != null) {
            // there is an explicit value
            ndsSum = overrideNds;
        } else if (usingCostsWithoutNds) {
            ndsSum = StoreUtil.getSumNdsFromSumWithoutNds(sum, productNdsPercent);
        } else {
            ndsSum = StoreUtil.getSumNds(sum, productNdsPercent);
        }

        // если выбран флаг учета цен бех НДС, привести цены к "формату отчета"
        // (учет и отчет либо оба с НДС, либо оба без НДС)
        if (usingCostsWithoutNds && !withoutNds) {
            sum = sum.add(ndsSum);
        } else if (!usingCostsWithoutNds && withoutNds) {
            sum = sum.subtract(ndsSum);
        }

        // обновляем итоги
        appendToItem(item, product, amount, sum, ndsSum);

        // Counteragent items get the value through appendToSingleItem only, so the end item is not
        // counted a second time.
        if (type == TransactionType.INVOICE && counteragent != null && counteragents.contains(counteragent)) {
            appendToSingleItem(report.getCounteragentInvoiceItem(), product, amount, sum, ndsSum);
        }

        // Both kinds of returned invoice count as returns to the selected counteragents.
        if ((type == TransactionType.RETURNED_INVOICE || type ==  TransactionType.RETURNED_INVOICE_COST_AFFECTED)
            && counteragent != null && counteragents.contains(counteragent)) {
            appendToSingleItem(report.getCounteragentReturnItem(), product, amount, sum, ndsSum);
        }
    }

    /**
     * Every movement goes to its own item and to the end item; that is how the end item builds up
     * the closing balance.
     */
    private void appendToItem(StoreTurnoverItem item, Product product, BigDecimal amount, BigDecimal sum,
        BigDecimal sumNds) {
        appendToSingleItem(item, product, amount, sum, sumNds);
        appendToSingleItem(report.getEndItem(), product, amount, sum, sumNds);
    }

    private void appendToSingleItem(StoreTurnoverItem item, Product product, BigDecimal amount, BigDecimal sum,
        BigDecimal sumNds) {
        // A product filtered out by category or by the counteragent product set is skipped before
        // any row is created, so it never appears in the report.
        if ((productCategory != null && !productCategory.equals(product.getCategory())) || (
            counteragentProducts != null && !counteragentProducts.contains(product))) {
            return;
        }
        ReportRow row = rows.get(product);
        // The first append for a product creates its row and writes the columns that stay fixed
        // for that product.
        if (row == null) {
            row = new ReportRow(0, 0, ReportRowType.LEAF);
            report.addRow(row);
            rows.put(product, row);
            // put data common for the whole row once
            report.setValue(row, report.getProductColumn(), product);
            report.setValue(row, report.getCategoryColumn(), product.getCategory());
            report.setValue(row, report.getGroupColumn(), product.getParentNameByLevel(0));
            report.setValue(row, report.getSecondGroupColumn(), product.getParentNameByLevel(1));
            report.setValue(row, report.getThirdGroupColumn(), product.getParentNameByLevel(2));
        }

        // put additional data that may differ in one product
        report.setValue(row, report.getCodeColumn(), product.getNum());
        if (product.getMainUnit() != null) {
            report.setValue(row, report.getUnitColumn(),
                product.getMainUnit().getName());
        }

        report.addValueToCell(row, item.getAmountColumn(), amount);
        report.addValueToCell(row, item.getSumColumn(), sum);
        // Items without an NDS column only collect amount and sum.
        if (item.getNdsColumn() != null) {
            report.addValueToCell(row, item.getNdsColumn(), sumNds);
        }
    }

    /**
     * Maps a transaction type to a report item. The extended report has one item per type, while
     * the compact report merges types and uses signs to choose between the invoice and writeoff
     * items.
     */
    private StoreTurnoverItem getItem(TransactionType type, BigDecimal amount, BigDecimal sum) {
        if (extendedReport) {
            switch (type) {
                case INVOICE:
                    return report.getInvoiceItem();
                case INVENTORY_CORRECTION:
                    return report.getInventoryItem();
                case TRANSFER:
                    return report.getTransferItem();
                case PRODUCTION:
                    return report.getProductionItem();
                case WRITEOFF:
                    return report.getWriteoffItem();
                case OUTGOING_INVOICE:
                    return report.getOutgoingInvoiceItem();
                case RETURNED_INVOICE:
                case RETURNED_INVOICE_COST_AFFECTED:
                    return report.getReturnedItem();
                case SESSION_WRITEOFF:
                    return report.getSalesItem();
                case INCOMING_RETURNED_INVOICE:
                case INCOMING_RETURNED_INVOICE_RETURN_GOOD:
                    return report.getIncomingReturnedItem();
                case TRANSFORMATION:
                    return report.getTransformationItem();
                case DISASSEMBLE:
                    return report.getDisassembleItem();
                default:
                    // In the extended report a zero amount goes to writeoff, because only a
                    // strictly positive amount counts as incoming.
                    return amount.signum() > 0
                        ? report.getInvoiceItem()
                        : report.getWriteoffItem();
            }
        } else {
            switch (type) {
                case INVOICE:
                    return report.getInvoiceItem();

                case INVENTORY_CORRECTION:

                    // A zero amount falls back to the sign of the sum: amount 0 with sum -15 is a
                    // shortage, while amount 2 is a surplus whatever the sum.
                    boolean isSurplus = amount.signum() == 0
                        ? sum.signum() >= 0
                        : amount.signum() > 0;

                    return isSurplus ? report.getInventorySurplusItem() : report.getInventoryShortageItem();

                // The compact report shows transfers and production in one item, and outgoing
                // invoices together with session writeoffs as sales.
                case TRANSFER:
                case PRODUCTION:
                    return report.getTransferItem();
                case WRITEOFF:
                    return report.getWriteoffItem();
                case OUTGOING_INVOICE:
                case SESSION_WRITEOFF:
                    return report.getSalesItem();
                case INCOMING_RETURNED_INVOICE:
                case INCOMING_RETURNED_INVOICE_RETURN_GOOD:
                    return report.getIncomingReturnedItem();
                case TRANSFORMATION:
                    return amount.signum() >= 0
                        ? report.getInvoiceItem()
                        : report.getWriteoffItem();
                // Returned invoices have no case in the compact report and end up here; a zero
                // amount counts as invoice, unlike in the extended report.
                default:
                    return amount.signum() >= 0
                        ? report.getInvoiceItem()
                        : report.getWriteoffItem();
            }
        }
    }

    /**
     * Every existing row gets 1 or 0 in the cost-correction column. Products with corrections but
     * no row are not added.
     */
    private void addCostCorrectionInfo() {
        Set<Product> productsWithCorrections = Sets.newHashSet(getCostCorrectionProducts());

        for (Map.Entry<Product, ReportRow> rowEntry : rows.entrySet()) {
            Product product = rowEntry.getKey();

            boolean costCorrectionExists = productsWithCorrections.contains(product);
            report.setValue(rowEntry.getValue(), report.getHasCostCorrectionTransactionColumn(), costCorrectionExists ? 1 : 0);
        }
    }

    /**
     * Distinct outgoing-side products of store cost-correction transactions in the interval whose
     * outgoing account is one of the selected stores.
     */
    private Collection<Product> getCostCorrectionProducts() {
        return HibernateUtil.fetchAll(AccountingTransaction.class,
            HibernateUtil.and(
                AccountingTransaction.DATE.satisfies(dateCriteria),
                AccountingTransaction.TYPE.isEqualTo(TransactionType.STORE_COST_CORRECTION),
                AccountingTransaction.FROM.getAccount().isIn(stores)
            ),
            AccountingTransaction.FROM.getProduct().typedDistinctValue());
    }
}
