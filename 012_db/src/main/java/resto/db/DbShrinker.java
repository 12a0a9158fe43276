/*
 * Shrinks the database by deleting records dated before a cutoff and replacing what they held with
 * opening-balance records dated at that cutoff. The constructor builds an ordered list of Shrinker
 * cleaners: session-based deletes, truncation of three summary tables, and one date-based delete
 * per qualifying entity class. run() installs a system-user terminal session. In one Hibernate
 * session it snapshots balances, computes opening balances, runs every cleaner and saves the
 * opening invoices and transactions. It then recalculates the summaries, re-reads the balances and
 * throws if any differ. After that it rebuilds two price tables over JDBC and records the shrink
 * in DbShrinkInfo.
 */
package resto.db;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Inheritance;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.AccountDepartmentCounteragentKey;
import resto.back.accounting.dao.TransactionsBalanceInitializer;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.accounting.dao.TransactionsSumSessionInitializer;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentStatus;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.reports.StoreProductPair;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductIncomeTransaction;
import resto.back.store.Store;
import resto.back.store.StoreBalance;
import resto.back.store.balance.StoresProductsBalance;
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.back.store.recompute.PreparedAssemblyChart;
import resto.back.store.recompute.PreparedAssemblyChartItem;
import resto.back.timetable.TimeTableItem;
import resto.back.vatinvoice.model.DetailedVatInvoice;
import resto.back.vatinvoice.model.VatInvoice;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.ProjectionListCached;
import resto.db.hibernate.TypedCriteria;
import resto.db.hibernate.TypedProjection;
import resto.db.metadata.ClassMetaData;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.devices.Terminal;
import resto.event.RestoEvent;
import resto.event.UserEvent;
import resto.event.UserEventBuilder;
import resto.front.CafeSetup;
import resto.permissions.UserAuthorizer;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.DecimalVectorSpace;
import resto.utils.Named;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Holds one cutoff and the cleaners derived from it. An instance is meant for one shrink, because
 * the cleaner list is fixed when the constructor finishes.
 */
public class DbShrinker {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Количество выводимых отличающихся записей при проверке баланса
     */
    private static final long BALANCE_DIFFERENCES_OUTPUT_LIMIT = 100;

    /**
     * This is the cutoff; every cleaner and balance query compares with a strict "< ?", so rows
     * dated exactly at it survive. The value is copied in the constructor, so later changes to the
     * caller's Date object cannot move it.
     */
    private Date date;

    /**
     * This field is initialized at its declaration, so it is already set when the constructor body
     * calls createCleaners. Field initializers run before that body.
     */
    private EntityClassesResolver classesResolver = new ClassPathEntityClassesResolver();

    /**
     * Explicit header-to-item class pairs. initFieldData checks this map first and uses a pair
     * from it instead of reading the item type from the class's generic superclass.
     */
    private static final Map<Class, Class> ITEM_CLASS_MAP = new HashMap<Class, Class>() {
        {
            put(AssemblyChart.class, AssemblyChartItem.class);
            put(IndependentPriceList.class, IndependentPriceListItem.class);

            put(PreparedAssemblyChart.class, PreparedAssemblyChartItem.class);
            put(SupplierPriceList.class, SupplierPriceListItem.class);
        }
    };

    /**
     * Explicit names of the item column that points to the header. Classes listed here skip the
     * scan of item-class fields that would otherwise derive the name.
     */
    private static final Map<Class, String> PARENT_COLUMN_MAP = new HashMap<Class, String>() {
        {
            put(IndependentPriceList.class, "priceList");
            put(SupplierPriceList.class, "priceList");
            put(VatInvoice.class, "vatInvoice_id");
            put(DetailedVatInvoice.class, "vatInvoice_id");
        }
    };

    /**
     * Only createCleaners reads this set, using contains() on the exact class. A subclass of an
     * ignored class still gets its own cleaner.
     */
    private Set<Class<? extends Entity>> ignoredClasses;

    /**
     * With an empty ignore set, every entity class that passes the annotation checks gets its
     * date-based cleaners.
     */
    public DbShrinker(Date date) {
        this(date, new HashSet());
    }

    /**
     * The cleaners are created here, so the ignore set must be complete before construction.
     * Adding to it afterwards does not change the list that has already been built.
     */
    public DbShrinker(Date date, Set<Class<? extends Entity>> ignoredClasses) {
        this.date = DateUtils.copyDate(date);
        this.ignoredClasses = ignoredClasses;
        createCleaners();
    }

    /**
     * run() executes these in list order. The order is CafeSessionShrinker, then
     * ATransactionSumsShrinker, then the per-class cleaners in foreign-key sort order, then the
     * schedule and attendance cleaners. Anything passed to addCleaner later runs last.
     */
    public List<Shrinker> shrinkers = new ArrayList<>();


    /**
     * Appends with no duplicate check, so a shrinker added twice runs twice.
     */
    public void addCleaner(Shrinker shrinker) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Adding " + shrinker);
        }
        shrinkers.add(shrinker);
    }

    /**
     * Fails fast if called inside an executor context or while a Hibernate session is already
     * open. The method opens its own sessions through HibernateSession.exec in several separate
     * steps.
     */
    public void run() throws Exception {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertNotInsideContext();
        HibernateSession.assetNotOpened();
        // For the whole run, a dedicated terminal session authorized as the cafe's system user
        // replaces the current one. The previous session is restored in the finally block, even
        // when the balance check throws.
        final Terminal terminal = Terminal.getTerminal("dbShrinker", "dbShrinkTerminal", true);
        final TerminalSessionImpl terminalSession = new TerminalSessionImpl(terminal);
        terminalSession.back().authorize(new UserAuthorizer(CafeSetup.getCafe().getSystemUser()));
        TerminalSession oldSession = TerminalSessionImpl.setSession(terminalSession);
        try {
            // The boundary is computed inside the first lambda but is also needed by the later
            // ones. This holder is effectively final, so the lambdas can share the value.
            AtomicReference<Date> unmodifiedTransactionsFirstDateRef = new AtomicReference<>(null);

            // These maps are final locals filled inside the first session. The same references are
            // compared with the after-shrink maps once that session has ended.
            AmountMap<Account, BigDecimal> sumByAccountBeforeShrink = AmountMap.newInstance();
            AmountMap<StoreProductPair, BigDecimal> amountByStoreProductBeforeShrink = AmountMap.newInstance();
            AmountMap<StoreProductPair, BigDecimal> sumByStoreProductBeforeShrink = AmountMap.newInstance();

            // Snapshotting, computing opening balances, deleting and writing the replacement
            // records all happen inside this single exec block.
            HibernateSession.exec(() -> {

                // выбираем платежи, сессии которых начинаются до границы шринка, но остаются после границы шринка
                final List<AccountingTransaction> transactionsWithEarlierSessionDate =
                        getOrderPaymentTransactionsWithEarlierSessionDate(date);
                // Takes the latest date among payments that are dated at or after the cutoff but
                // belong to sessions opened before it, falling back to the cutoff when there are
                // none. CafeSessionShrinker deletes such payments with their session, so the
                // verification window must reach past them. Example: a session opens on day D-1 at
                // 23:00 and has a payment on day D at 01:30, with a cutoff of day D 00:00. The
                // maximum is D 01:30, and toStartOfTheNextDay turns it into the boundary.
                Date modifiedTransactionsLastDate = transactionsWithEarlierSessionDate.stream()
                        .map(RestoEvent::getDate)
                        .max(Date::compareTo)
                        .orElse(date);
                Date unmodifiedTransactionsFirstDate =
                        DateUtils.toStartOfTheNextDay(modifiedTransactionsLastDate);
                unmodifiedTransactionsFirstDateRef.set(unmodifiedTransactionsFirstDate);

                // Before-snapshot, taken up to the widened boundary rather than the cutoff. The
                // late payments are deleted but their effect is re-added as opening balances, so
                // totals up to the boundary must be unchanged.
                LOG.info.format("Selecting balances before shrinking, date < %s", unmodifiedTransactionsFirstDate);
                sumByAccountBeforeShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalGroupedSum(unmodifiedTransactionsFirstDate));
                amountByStoreProductBeforeShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedAmount(unmodifiedTransactionsFirstDate));
                sumByStoreProductBeforeShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedSum(unmodifiedTransactionsFirstDate));

                // These balances are taken up to the cutoff itself. The opening-balance records
                // built from them carry the cutoff date.
                LOG.info.format("Selecting balances before shrinking, date < %s", date);
                // получаем балансы до границы шринка, остатки будут использованы
                // для создания транзакций остатка на начало
                AmountMap<AccountDepartmentCounteragentKey, BigDecimal> initialSumByAccountDepartmentCounteragent =
                        RestoServiceLocator.get(TransactionsDao.class).getTotalAccountDepartmentCounteragentSum(date);
                // Adds the net effect of the late payments found above. Their sums are still
                // represented in the opening counteragent balances after those payments are
                // deleted with their sessions.
                initialSumByAccountDepartmentCounteragent.addAll(summarizeTransactions(transactionsWithEarlierSessionDate));

                // Store and product opening balances use the cutoff only. summarizeTransactions
                // keys by account, department and counteragent, so the late payments are not added
                // here.
                AmountMap<StoreProductPair, BigDecimal> initialAmountByStoreProduct =
                        RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedAmount(date);
                AmountMap<StoreProductPair, BigDecimal> initialSumByStoreProduct =
                        RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedSum(date);

                LOG.info("Shrinking database to date " + DateUtils.TIMESTAMP_FORMAT.format(date));

                // Cleaners run before the replacement records are saved. The new invoices and
                // transactions are therefore not touched by this run's deletes, and being dated at
                // the cutoff they do not match "< cutoff" anyway.
                runCleaners();
                saveStoreProductInitialBalance(date, initialAmountByStoreProduct, initialSumByStoreProduct);
                saveCounteragentInitialBalance(date, initialSumByAccountDepartmentCounteragent);
            });

            // Recalculated after the first session has ended, since ATransactionSumsShrinker
            // truncated the summary tables during it. This happens before the after-snapshot is
            // read.
            TransactionsBalanceInitializer.calculateSummarizedTransactions();
            TransactionsSumSessionInitializer.calculateSummarizedTransactions();

            AmountMap<Account, BigDecimal> sumByAccountAfterShrink = AmountMap.newInstance();
            AmountMap<StoreProductPair, BigDecimal> amountByStoreProductAfterShrink = AmountMap.newInstance();
            AmountMap<StoreProductPair, BigDecimal> sumByStoreProductAfterShrink = AmountMap.newInstance();

            // After-snapshot, taken with the same boundary as the before-snapshot so that the
            // three pairs of maps are directly comparable.
            HibernateSession.exec(() -> {
                LOG.info.format("Selecting balances after shrinking, date < %s", unmodifiedTransactionsFirstDateRef.get());
                sumByAccountAfterShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalGroupedSum(unmodifiedTransactionsFirstDateRef.get()));
                amountByStoreProductAfterShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedAmount(unmodifiedTransactionsFirstDateRef.get()));
                sumByStoreProductAfterShrink.addAll(RestoServiceLocator.get(TransactionsDao.class).getTotalDetailedSum(unmodifiedTransactionsFirstDateRef.get()));
            });

            // Each check throws on any difference, so a failing strategy skips the later checks,
            // the price-table rebuild and the DbShrinkInfo update. The deletions from the first
            // session are already done at this point.
            assertBalancesAreEqual("SUM_BY_ACCOUNT", sumByAccountBeforeShrink, sumByAccountAfterShrink);
            assertBalancesAreEqual("AMOUNT_BY_STORE_PRODUCT", amountByStoreProductBeforeShrink, amountByStoreProductAfterShrink);
            assertBalancesAreEqual("SUM_BY_STORE_PRODUCT", sumByStoreProductBeforeShrink, sumByStoreProductAfterShrink);

            LOG.info.format("The balances before shrinking are equal to the balances after shrinking!");

            // The price tables are rebuilt with plain SQL over a separate user connection, which
            // try-with-resources closes. The invoice-income table is handled before the all-income
            // table.
            try (Connection connection = SQLServerConnectionProperties.getInstance().createUserConnection()) {
                upgradePriceTableInvoiceIncomeItem(connection, unmodifiedTransactionsFirstDateRef.get());
                upgradePriceTableAllIncomeItem(connection, unmodifiedTransactionsFirstDateRef.get());
            }

            // The end time is always updated, but the stored shrink date only moves forward.
            // Example: stored day 20, new cutoff day 10, so it stays day 20; stored null, so it
            // becomes the start of day 10.
            HibernateSession.exec(() -> {
                DbShrinkInfo dbShrinkInfo = TypedCriteria.forClass(DbShrinkInfo.class).uniqueResultStrict();
                dbShrinkInfo.setLastDbShrinkExecutionEndTime(new Date());
                Date currentShrinkDate = dbShrinkInfo.getLastDbShrinkDate();
                Date newShrinkDate = DateUtils.toStartOfTheDay(date);
                if (currentShrinkDate == null || DateUtils.isAfter(newShrinkDate, currentShrinkDate)) {
                    dbShrinkInfo.setLastDbShrinkDate(newShrinkDate);
                }

                // A user event marks completion and carries the requested cutoff, not the
                // day-start value stored above.
                UserEvent shrinkCompletedEvent = new UserEventBuilder("dbShrinkCompleted").setAttribute("dbShrinkDate", date).getEvent();
                HibernateSession.get().save(shrinkCompletedEvent);
            });
        } finally {
            TerminalSessionImpl.setSession(oldSession);
        }
    }

    /**
     * Проверяет, чтобы два баланса совпадали.
     *
     * @param aggregationStrategyName Имя применяемой стратегии группировки. Используется только в тексте исключения.
     * @param balancesBefore          Предыдущий баланс.
     * @param balancesAfter           Новый баланс.
     * @param <TKey>                  Тип ключа, по которому рассчитан баланс.
     * @throws RuntimeException Бросает исключение, если {@code balancesBefore} и {@code balancesAfter} различаются.
     */
    private <TKey> void assertBalancesAreEqual(@NotNull String aggregationStrategyName,
                                               @NotNull AmountMap<TKey, BigDecimal> balancesBefore,
                                               @NotNull AmountMap<TKey, BigDecimal> balancesAfter) {
        // Comparisons use the vector space of the before map. Keys come from both maps, so a key
        // present on only one side is still checked against whatever getAmount returns for it on
        // the other side.
        LOG.info.format("Checking balances using the '%s' aggregation strategy", aggregationStrategyName);
        DecimalVectorSpace<BigDecimal> valueComparer = balancesBefore.getVectorSpace();

        // distinct() removes keys present in both maps before filtering. limit() stops the scan
        // once enough differing keys are found. The keys end up in a set, so the order of the
        // listed differences is not defined.
        Set<TKey> differentEntryKeys = Stream.concat(balancesBefore.getKeys().stream(), balancesAfter.getKeys().stream())
                .distinct()
                .filter(key -> !valueComparer.areEqual(balancesBefore.getAmount(key), balancesAfter.getAmount(key)))
                .limit(BALANCE_DIFFERENCES_OUTPUT_LIMIT)
                .collect(Collectors.toSet());

        // An empty set means every key compared equal, and the method returns without throwing.
        if (differentEntryKeys.isEmpty()) {
            return;
        }

        StringBuilder errorMessageBuilder = new StringBuilder(String.format(
                "There are differences between the balances before and after database shrinking (%s, first %d differences):%n",
                aggregationStrategyName,
                Math.min(differentEntryKeys.size(), BALANCE_DIFFERENCES_OUTPUT_LIMIT)));

        for (TKey key : differentEntryKeys) {
            errorMessageBuilder.append(String.format("key=%s, balanceBefore=%s, balanceAfter=%s%n",
                    key, balancesBefore.getAmount(key), balancesAfter.getAmount(key)));
        }

        // The message holds the strategy name plus key, before value and after value for each
        // collected difference.
        throw new RuntimeException(errorMessageBuilder.toString());
    }

    /**
     * For each store, builds one processed incoming invoice dated at the cutoff, with one item per
     * product. It saves a product income transaction per item, then one accounting transaction for
     * the invoice total from the opening-balance account to the suppliers account.
     */
    private static void saveStoreProductInitialBalance(
            @NotNull Date dateIncoming,
            @NotNull AmountMap<StoreProductPair, BigDecimal> initialAmountByStoreProduct,
            @NotNull AmountMap<StoreProductPair, BigDecimal> initialSumByStoreProduct) {
        StoresProductsBalance balance =
                new StoresProductsBalance(dateIncoming, initialAmountByStoreProduct, initialSumByStoreProduct);

        LOG.debug("Generating initial invoices");
        for (Store store : balance.getStores()) {
            // Balances under a null store key are skipped, so no invoice is generated for them.
            if (store == null) {
                continue;
            }
            IncomingInvoice invoice = new IncomingInvoice(
                    dateIncoming, CafeSetup.getCafe().getAdministrator(), "1");
            invoice.setDefaultStore(store);
            // The status field is written directly by name, so the string must match the field
            // name used in IncomingInvoice.
            ReflectionUtil.setFieldByReflection(invoice, "status", DocumentStatus.PROCESSED);
            StoreBalance storeBalance = balance.getBalance(store);

            // Products are the union of those with an amount and those with a sum, so a product
            // with only a sum still gets an item. They are deduplicated and sorted by
            // Named.COMPARATOR, which gives the invoice a stable item order.
            List<Product> sortedProducts = Stream.concat(
                    storeBalance.getAmounts().keySet().stream(), storeBalance.getSums().keySet().stream())
                    .distinct()
                    .sorted(Named.COMPARATOR)
                    .collect(Collectors.toList());

            // Running total of item sums, used for the single accounting transaction below.
            // Example: items of 100 and 250.50 give 350.50.
            BigDecimal totalSum = BigDecimal.ZERO;

            for (Product product : sortedProducts) {
                BigDecimal amount = storeBalance.getAmount(product);
                BigDecimal sum = storeBalance.getSum(product);
                totalSum = totalSum.add(sum);

                IncomingInvoiceItem item = invoice.addItem(product, store, amount, sum);
                // Items get a zero NDS percent, and the price without NDS is then recomputed from
                // that.
                item.setNdsPercent(BigDecimal.ZERO);
                item.recomputeAndUpdatePriceWithoutNds();

                ProductIncomeTransaction transaction = ProductIncomeTransaction
                        .newIncomeInstance(invoice, item, sum, BigDecimal.ZERO);
                // Each income transaction takes its counteragent from the invoice supplier and its
                // department from the store, matching the invoice-level transaction saved below.
                transaction.setCounteragentFrom(invoice.getSupplier());
                transaction.setDepartment(store.getDepartment());
                HibernateSession.get().save(transaction);
            }
            HibernateSession.get().save(invoice);
            // The invoice-level transaction is typed CUSTOM and moves totalSum from the
            // opening-balance account to the suppliers account for the invoice supplier, in the
            // store's department.
            TransactionSettings settings = new TransactionSettings(
                    dateIncoming,
                    TransactionType.CUSTOM,
                    new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getOpeningBalance()),
                    new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getSuppliersAccount(), invoice.getSupplier()),
                    totalSum)
                    .department(store.getDepartment());
            HibernateSession.get().save(new AccountingTransaction(settings, invoice));
        }
    }

    /**
     * Writes one OPENING_BALANCE transaction per nonzero account, department and counteragent key.
     * Store accounts are skipped because their balances are recreated by the invoices above.
     */
    private static void saveCounteragentInitialBalance(
            @NotNull Date dateIncoming,
            @NotNull AmountMap<AccountDepartmentCounteragentKey, BigDecimal> balances) {
        Account openingBalanceAcc = CafeSetup.getCafe().getChartOfAccounts().getOpeningBalance();

        for (AccountDepartmentCounteragentKey key : balances.getKeys()) {
            if (key.getAccount().isStore()) {
                continue;
            }

            BigDecimal sum = balances.getAmount(key);
            if (DecimalUtils.isZero(sum)) {
                continue;
            }

            AccountingTransactionPart from = new AccountingTransactionPart(openingBalanceAcc);
            AccountingTransactionPart to = new AccountingTransactionPart(key.getAccount(), key.getCounteragent());

            // The sign picks the direction and the amount is always positive. Example: +500 moves
            // 500 from the opening-balance account to the key's account; -200 moves 200 from the
            // key's account to the opening-balance account.
            AccountingTransaction transaction = new AccountingTransaction(dateIncoming, TransactionType.OPENING_BALANCE,
                    sum.signum() == 1 ? from : to, sum.signum() == 1 ? to : from, sum.abs());
            transaction.setDepartment(key.getDepartment());
            HibernateSession.get().save(transaction);
        }
    }

    /**
     * Finds payment transactions dated at or after the cutoff whose session id belongs to a
     * CloseSessionEvent opened before it. These are the rows that CafeSessionShrinker deletes even
     * though they fall after the cutoff.
     */
    private static List<AccountingTransaction> getOrderPaymentTransactionsWithEarlierSessionDate(
            @NotNull Date date) {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertNotInsideContext();
        // The detached criteria projects only the session id of sessions opened before the date
        // and is used as an IN subquery below.
        DetachedCriteria sessionCriteria = DetachedCriteria.forClass(CloseSessionEvent.class);
        sessionCriteria.add(CloseSessionEvent.OPEN_DATE.lessThan(date));
        ProjectionBuilder projectionBuilder = new ProjectionBuilder();
        projectionBuilder.append(CloseSessionEvent.SESSION_ID.typedValue());
        TypedProjection<CriteriaResult> sessionIdProjection = projectionBuilder.build();
        ProjectionList projectionList = ProjectionListCached.build();
        sessionIdProjection.appendTo(projectionList);
        sessionCriteria.setProjection(projectionList);

        Criteria transactionCriteria = HibernateSession.get().createCriteria(OrderPaymentTransaction.class);
        transactionCriteria.add(AccountingTransaction.DATE.greaterOrEquals(date));
        transactionCriteria.add(AccountingTransaction.SESSION_ID.isIn(sessionCriteria));
        return transactionCriteria.list();
    }

    /**
     * Nets payments per key as incoming minus outgoing, using the transaction's department on both
     * sides. Example: one payment of 300 from account A to B gives B +300 and A -300.
     */
    private AmountMap<AccountDepartmentCounteragentKey, BigDecimal> summarizeTransactions(
            List<AccountingTransaction> transactions) {
        AmountMap<AccountDepartmentCounteragentKey, BigDecimal> fromBalances = AmountMap.newInstance();
        AmountMap<AccountDepartmentCounteragentKey, BigDecimal> toBalances = AmountMap.newInstance();

        for (Object o : transactions) {
            // The cast works for the list built by
            // getOrderPaymentTransactionsWithEarlierSessionDate, because its criteria is created
            // for OrderPaymentTransaction.
            OrderPaymentTransaction tr = (OrderPaymentTransaction) o;

            AccountDepartmentCounteragentKey fromKey =
                    new AccountDepartmentCounteragentKey(tr.getAccountFrom(), tr.getDepartment(), tr.getCounteragentFrom());
            AccountDepartmentCounteragentKey toKey =
                    new AccountDepartmentCounteragentKey(tr.getAccountTo(), tr.getDepartment(), tr.getCounteragentTo());
            fromBalances.add(fromKey, tr.getSum());
            toBalances.add(toKey, tr.getSum());
        }

        AmountMap<AccountDepartmentCounteragentKey, BigDecimal> resultBalances = AmountMap.newInstance();
        resultBalances.addAll(toBalances);
        resultBalances.subtractAll(fromBalances);

        return resultBalances;
    }

    /**
     * Rebuilds invoice-income price intervals before the boundary. It deletes them and re-inserts
     * one row per date, product and store account from the PIT/INVOIC transactions. It then sets
     * each row's dateTo to the earliest later dateFrom for the same store and product anywhere in
     * the table. Example: rows at t1, t3 and t5 get dateTo values t3 and t5. The last row, which
     * has no successor, then gets DateUtils.MAX_DATE.
     */
    private static void upgradePriceTableInvoiceIncomeItem(Connection connection, Date date) {
        // Only rows starting before the boundary are replaced; later intervals keep their data.
        executeUpdate(connection,
                "DELETE FROM PriceTableInvoiceIncomeItem WHERE dateFrom < ?", date);

        // The id-generating SQL function is taken from the connection and pasted into the SELECT,
        // giving every inserted row its own generated id.
        String newIdFunction = DBUtil.getGuidNewIdFunction(connection);

        // Every inserted row gets the DBVersion revision plus one and the current timestamp. The
        // amount and sum are totals over the grouped transactions.
        executeUpdate(connection,
                "INSERT INTO PriceTableInvoiceIncomeItem (        \n" +
                        "            id                                   \n" +
                        "          , revision                             \n" +
                        "          , dateCreated                          \n" +
                        "          , dateFrom                             \n" +
                        "          , store                                \n" +
                        "          , product                              \n" +
                        "          , value_amount                         \n" +
                        "          , value_sum                            \n" +
                        "            )                                    \n" +
                        "     SELECT " + newIdFunction + "                \n" +
                        "          , (SELECT revision + 1 FROM DBVersion) \n" +
                        "          , CURRENT_TIMESTAMP                    \n" +
                        "          , date                                 \n" +
                        "          , to_account                           \n" +
                        "          , to_product                           \n" +
                        "          , SUM(to_amount)                       \n" +
                        "          , SUM(sum)                             \n" +
                        "       FROM AccountingTransaction                \n" +
                        "      WHERE date < ?                             \n" +
                        "        AND dtype='PIT'                          \n" +
                        "        AND type='INVOIC'                        \n" +
                        "   GROUP BY date, to_product, to_account         \n" +
                        "   ORDER BY date;                                \n", date);

        // обновляем dateTo
        executeUpdate(connection,
                "UPDATE PriceTableInvoiceIncomeItem                                                       \n" +
                        "   SET dateTo = nextDateFrom                                                             \n" +
                        "  FROM (SELECT ptii.id ptiiId                                                            \n" +
                        "             , ptii.store                                                                \n" +
                        "             , ptii.product                                                              \n" +
                        "             , ptii.dateFrom                                                             \n" +
                        "             , ptii.dateTo                                                               \n" +
                        "             , MIN(ptiiNext.dateFrom) nextDateFrom                                       \n" +
                        "          FROM PriceTableInvoiceIncomeItem ptii                                          \n" +
                        "          JOIN PriceTableInvoiceIncomeItem ptiiNext ON (ptii.id <> ptiiNext.id           \n" +
                        "                                                   AND ptii.store = ptiiNext.store       \n" +
                        "                                                   AND ptii.product = ptiiNext.product   \n" +
                        "                                                   AND ptii.dateFrom < ptiiNext.dateFrom \n" +
                        "                                             )                                           \n" +
                        "         WHERE ptii.dateFrom < ?                                                         \n" +
                        "      GROUP BY ptii.id                                                                   \n" +
                        "             , ptii.store                                                                \n" +
                        "             , ptii.product                                                              \n" +
                        "             , ptii.dateFrom                                                             \n" +
                        "             , ptii.dateTo                                                               \n" +
                        "       ) t                                                                               \n" +
                        "  WHERE PriceTableInvoiceIncomeItem.id = ptiiId;                                         \n", date);


        // Для последних ценовых интервалов для данного товара на складе задаем крайнюю дату ценового интервала
        executeUpdate(connection,
                "UPDATE PriceTableInvoiceIncomeItem    \n" +
                        "   SET dateTo = ?                     \n" +
                        " WHERE dateTo IS NULL                 \n" +
                        "   AND dateFrom < ?                   \n", DateUtils.MAX_DATE, date);

    }

    /**
     * Same rebuild as the invoice-income table, but fed by six transaction type codes with no
     * dtype filter. Interval ends are chained through the later rows in the same way; the dateTo
     * chaining uses the UPDATE ... FROM form understood by SQL Server.
     */
    private static void upgradePriceTableAllIncomeItem(Connection connection, Date date) {
        // Only intervals starting before the boundary are deleted and regenerated.
        executeUpdate(connection,
                "DELETE FROM PriceTableAllIncomeItem WHERE dateFrom < ?", date);

        // This is looked up again for the same connection and inserted as text into the SELECT
        // below.
        String newIdFunction = DBUtil.getGuidNewIdFunction(connection);

        // COALESCE turns a group whose sums are all null into zero instead of null for amount and
        // sum.
        executeUpdate(connection,
                "INSERT INTO PriceTableAllIncomeItem (                                       \n" +
                        "            id                                                              \n" +
                        "          , revision                                                        \n" +
                        "          , dateCreated                                                     \n" +
                        "          , dateFrom                                                        \n" +
                        "          , store                                                           \n" +
                        "          , product                                                         \n" +
                        "          , value_amount                                                    \n" +
                        "          , value_sum                                                       \n" +
                        "            )                                                               \n" +
                        "     SELECT " + newIdFunction + "                                           \n" +
                        "          , (SELECT revision + 1 FROM DBVersion)                            \n" +
                        "          , CURRENT_TIMESTAMP                                               \n" +
                        "          , date                                                            \n" +
                        "          , to_account                                                      \n" +
                        "          , to_product                                                      \n" +
                        "          , COALESCE(SUM(to_amount), 0)                                     \n" +
                        "          , COALESCE(SUM(sum), 0)                                           \n" +
                        "       FROM AccountingTransaction                                           \n" +
                        "      WHERE type IN ('INVOIC', 'IRINV', 'TRNSF', 'TRANS', 'PROD','DASMBL')  \n" +
                        "        AND date < ?                                                        \n" +
                        "   GROUP BY date, to_product, to_account                                    \n" +
                        "   ORDER BY date;                                                           \n", date);

        // обновляем dateTo
        executeUpdate(connection,
                "UPDATE PriceTableAllIncomeItem                                                              \n" +
                        "   SET dateTo = nextDateFrom                                                             \n" +
                        "  FROM (SELECT ptii.id ptiiId                                                            \n" +
                        "             , ptii.store                                                                \n" +
                        "             , ptii.product                                                              \n" +
                        "             , ptii.dateFrom                                                             \n" +
                        "             , ptii.dateTo                                                               \n" +
                        "             , MIN(ptiiNext.dateFrom) nextDateFrom                                       \n" +
                        "          FROM PriceTableAllIncomeItem ptii                                              \n" +
                        "          JOIN PriceTableAllIncomeItem ptiiNext ON (ptii.id <> ptiiNext.id               \n" +
                        "                                               AND ptii.store = ptiiNext.store           \n" +
                        "                                               AND ptii.product = ptiiNext.product       \n" +
                        "                                               AND ptii.dateFrom < ptiiNext.dateFrom     \n" +
                        "                                             )                                           \n" +
                        "         WHERE ptii.dateFrom < ?                                                         \n" +
                        "      GROUP BY ptii.id                                                                   \n" +
                        "             , ptii.store                                                                \n" +
                        "             , ptii.product                                                              \n" +
                        "             , ptii.dateFrom                                                             \n" +
                        "             , ptii.dateTo                                                               \n" +
                        "       ) t                                                                               \n" +
                        "  WHERE PriceTableAllIncomeItem.id = ptiiId;                                             \n", date);


        // Rows before the boundary that found no later row for the same store and product are
        // given DateUtils.MAX_DATE as their end. Rows at or after the boundary keep their own
        // dateTo.
        executeUpdate(connection,
                "UPDATE PriceTableAllIncomeItem    \n" +
                        "   SET dateTo = ?                 \n" +
                        " WHERE dateTo IS NULL             \n" +
                        "   AND dateFrom < ?               \n", DateUtils.MAX_DATE, date);
    }

    /**
     * Runs a parameterized statement on the given connection and logs the query and the affected
     * row count at info level. The callers here discard the returned count.
     */
    private static int executeUpdate(
            @NotNull Connection connection,
            @NonNls @Language("SQL") String query,
            Object... args) {
        QueryBuilder queryBuilder = new QueryBuilder(query, args);
        LOG.info.format("Execute update:%n%s", queryBuilder);
        int affectedRows = queryBuilder.executeUpdate(connection);
        LOG.info.format("Updated rows: %d", affectedRows);
        return affectedRows;
    }

    /**
     * Every cleaner receives the same cutoff and runs in list order inside run()'s first session.
     */
    private void runCleaners() {
        for (Shrinker shrinker : shrinkers) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Running shrinker " + shrinker);
            }
            shrinker.doShrink(date);
        }
    }

    /**
     * Entity classes are ordered by the foreign-key helper before cleaners are made, so the
     * per-class deletes run in that order.
     */
    private void createCleaners() {
        List<Class<?>> classes = Lists.newArrayList(classesResolver.getEntityClasses());

        HibernateConfiguration hibernateConfiguration = RestoServiceLocator.get(HibernateConfiguration.class);
        hibernateConfiguration.getForeignKeysHelper().sortPersistedClasses(classes, true);

        // The session-based cleaner goes first. Its subqueries read CloseSessionEvent, so those
        // rows must still exist when it runs.
        addCleaner(new CafeSessionShrinker());
        addCleaner(new ATransactionSumsShrinker());
        // A class qualifies only if it has @Entity, has no @Inheritance and is not in the ignore
        // set. It can then get up to three cleaners; for example, a class that is both a
        // RestoEvent and an AbstractDocument gets a "date" cleaner and a "dateIncoming" cleaner.
        for (Class<?> cls : classes) {
            if (cls.isAnnotationPresent(javax.persistence.Entity.class)
                    && !cls.isAnnotationPresent(Inheritance.class)
                    && !ignoredClasses.contains(cls)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Adding class " + cls.getName());
                }
                // ItemSaleEvent and OrderPaymentEvent are left out here because
                // CafeSessionShrinker already deletes them by session instead of by date.
                if (RestoEvent.class.isAssignableFrom(cls)
                        && !ItemSaleEvent.class.isAssignableFrom(cls)
                        && !OrderPaymentEvent.class.isAssignableFrom(cls)) {
                    addCleaner(new DateFieldShrinker("date", cls));
                }
                if (AbstractDocument.class.isAssignableFrom(cls)
                        && !TimeTableItem.class.isAssignableFrom(cls)) {
                    addCleaner(new DateFieldShrinker("dateIncoming", cls));
                }
                // TimeTableItem subclasses are deleted by "dateTo" instead of "dateIncoming", so
                // only entries whose end falls before the cutoff are removed.
                if (TimeTableItem.class.isAssignableFrom(cls)) {
                    addCleaner(new DateFieldShrinker("dateTo", cls));
                }
            }
        }
        // These two are added after the loop without the annotation or ignore-set checks.
        addCleaner(new DateFieldShrinker("dateTo", EmployeeScheduleItem.class));
        addCleaner(new DateFieldShrinker("dateTo", EmployeeAttendanceEntry.class));
    }

    /**
     * Empties the three summary tables whatever the date. run() rebuilds them after the first
     * session ends.
     */
    private static class ATransactionSumsShrinker implements Shrinker {
        @Override
        public void doShrink(Date date) {
            HibernateSession.get().createSQLQuery("TRUNCATE TABLE ATransactionBalance").executeUpdate();
            HibernateSession.get().createSQLQuery("TRUNCATE TABLE ATransactionSum").executeUpdate();
            HibernateSession.get().createSQLQuery("TRUNCATE TABLE ATransactionSumSession").executeUpdate();
        }
    }

    /**
     * Deletes session-bound rows for sessions opened before the cutoff, matching them by session
     * rather than by their own date. Rows of such a session dated after the cutoff are removed
     * too; run() compensates for the payments.
     */
    private static class CafeSessionShrinker implements Shrinker {
        @Override
        public void doShrink(Date dateTo) {
            shrinkTable(dateTo, "ItemSaleEvent", "session.id", "session.id");

            shrinkOpeWithDelivery(dateTo);

            shrinkTable(dateTo, "OrderPaymentTransaction", "sessionId", "session.id");
            // Revenue entries are linked through closeEvent to the CloseSessionEvent id, unlike
            // the other tables, which match on the session id.
            shrinkTable(dateTo, "SessionRevenueEntry", "closeEvent", "id");
            shrinkTable(dateTo, "UserActionEvent", "session.id", "session.id");
        }

        /**
         * Delivery and OrderCustomer rows are deleted before OrderPaymentEvent, because their
         * subqueries find order ids through OrderPaymentEvent. In the reverse order they would no
         * longer match.
         */
        private static void shrinkOpeWithDelivery(Date date) {

            executeDeleteSql(new QueryBuilder("DELETE FROM Delivery WHERE orderId IN         \n" +
                    "       (SELECT orderId FROM OrderPaymentEvent \n" +
                    "               WHERE session.id IN            \n" +
                    "                    (SELECT session.id        \n" +
                    "                       FROM CloseSessionEvent \n" +
                    "                      WHERE openDate < ?))", date));

            executeDeleteSql(new QueryBuilder("DELETE FROM OrderCustomer WHERE orderId IN         \n" +
                    "       (SELECT orderId FROM OrderPaymentEvent \n" +
                    "               WHERE session.id IN            \n" +
                    "                    (SELECT session.id        \n" +
                    "                       FROM CloseSessionEvent \n" +
                    "                      WHERE openDate < ?))", date));

            executeDeleteSql(new QueryBuilder("DELETE FROM OrderPaymentEvent         \n" +
                    "       WHERE session.id IN            \n" +
                    "            (SELECT session.id        \n" +
                    "               FROM CloseSessionEvent \n" +
                    "              WHERE openDate < ?)", date));
        }

        /**
         * Runs through HibernateUtil with the session in use. The statement and the deleted-row
         * count are logged only at debug level.
         */
        private static void executeDeleteSql(QueryBuilder queryBuilder) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Executing sql: " + queryBuilder);
            }
            int count = HibernateUtil.executeUpdate(queryBuilder);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Deleted " + count + " rows");
            }
        }

        /**
         * Table and column names are concatenated into the query text and only the date is bound,
         * so callers pass fixed identifiers. Example: ("SessionRevenueEntry", "closeEvent", "id")
         * deletes rows whose closeEvent is the id of a CloseSessionEvent opened before dateTo.
         */
        private static void shrinkTable(Date dateTo, String tableName, String sessionIdColumnName, String cseSessionIdColumnName) {
            QueryBuilder builder = new QueryBuilder("DELETE FROM " + tableName + " WHERE " + sessionIdColumnName + "  IN (SELECT " + cseSessionIdColumnName + "        FROM CloseSessionEvent" +
                    "       WHERE openDate < ?)", dateTo);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Executing sql: " + builder);
            }
            int countDeleted = HibernateUtil.executeUpdate(builder);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Execute query:\n" + builder.getQuery() + "\n dateTo=" + dateTo + ", deleted entities: " + countDeleted);
            }
        }
    }

    /**
     * Deletes rows of one entity class whose date field is before the cutoff. When the class has
     * item rows, it first deletes those whose header is gone or is being deleted.
     */
    private static class DateFieldShrinker implements Shrinker {
        private String dateField;
        private Class cls;
        /**
         * This is the item-table column that points to the header row. It is set only when
         * itemClass is resolved.
         */
        private String parentColumnName = null;
        /**
         * A null value means the class has no item table and only header rows are deleted.
         */
        private Class<?> itemClass = null;
        /**
         * An optional extra condition joined with AND to the header delete. The two-argument
         * constructor passes null.
         */
        private String whereClause;

        public DateFieldShrinker(String dateField, Class cls) {
            this(dateField, cls, null);
        }

        public DateFieldShrinker(String dateField, Class cls, String whereClause) {
            this.dateField = dateField;
            this.cls = cls;
            this.whereClause = whereClause;
            initFieldData(cls);
        }

        /**
         * The item class comes from ITEM_CLASS_MAP, or else from the first type argument of the
         * generic superclass when that argument is a DocumentItem other than DocumentItem.None.
         * The parent column comes from PARENT_COLUMN_MAP, or else from the first item field whose
         * type can hold cls, plus "_id". Example: a field named document gives "document_id".
         */
        private void initFieldData(Class cls) {
            if (ITEM_CLASS_MAP.containsKey(cls)) {
                itemClass = ITEM_CLASS_MAP.get(cls);
            } else if (cls.getGenericSuperclass() instanceof ParameterizedType) {
                // Only the first type argument is examined. If it is not a plain Class, such as a
                // type variable, itemClass stays null.
                Type type = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
                if (type instanceof Class) {
                    Class<?> itemClass = (Class<?>) type;
                    if (DocumentItem.None.class.isAssignableFrom(itemClass)) {
                        // документ без строк
                    } else if (DocumentItem.class.isAssignableFrom(itemClass)) {
                        this.itemClass = (Class) type;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug.format("Class %s has items of type %s", cls.getName(), itemClass.getName());
                        }
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug.format("Class %s parametrized by non-item type %s, ignoring", cls.getName(), itemClass.getName());
                        }
                    }
                }
            }
            // When no item class is resolved, the parent-column lookup is skipped entirely.
            if (itemClass == null) return;

            if (!PARENT_COLUMN_MAP.containsKey(cls)) {
                for (Field f : ClassMetaData.getMetaData(itemClass).getFields()) {
                    // isAssignableFrom means the field's type is cls itself or a supertype of it.
                    // The first such field in the metadata order wins.
                    if (f.getType().isAssignableFrom(cls)) {
                        parentColumnName = f.getName() + "_id";
                        break;
                    }
                }
            } else {
                parentColumnName = PARENT_COLUMN_MAP.get(cls);
            }
            // Failing here makes the constructor, and so the DbShrinker constructor through
            // createCleaners, throw before anything is deleted.
            if (parentColumnName == null) {
                throw RestoException.format("Parent column not found for %s", itemClass.getName());
            }
        }

        @Override
        public void doShrink(Date date) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Deleting " + cls.getName());
            }
            // Both table names are the simple class names, so the deletes assume each table is
            // named after its entity class.
            String mainTableName = cls.getSimpleName();
            if (itemClass != null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Clearing " + cls.getName());
                }
                String itemTableName = itemClass.getSimpleName();
                // Removes items with no matching header row, and items whose header's date field
                // is before the cutoff. This item delete runs on the session's raw JDBC
                // connection, while the header delete below goes through a query created on the
                // Hibernate session.
                QueryBuilder builder = new QueryBuilder("DELETE FROM " + itemTableName + "\n WHERE " +
                        "\n  NOT EXISTS (SELECT id FROM " + mainTableName + "\n               WHERE id = " + parentColumnName + ")" +
                        "   OR EXISTS (SELECT id FROM " + mainTableName + "               WHERE id =  " + parentColumnName + " AND " + dateField + " < ?)", date);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Executing sql: " + builder);
                }
                int rows = builder.executeUpdate(HibernateSession.getJDBCConnection());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Deleted " + rows + " rows");
                }
            }
            // The header delete uses the same strict comparison, so headers dated exactly at the
            // cutoff stay, and so do their items.
            QueryBuilder builder = new QueryBuilder("DELETE FROM " + mainTableName + " WHERE " + dateField + " < ?", date);
            if (whereClause != null) {
                builder.append(" AND ");
                builder.append(whereClause);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Executing sql: " + builder);
            }
            int rows = builder.createQuery(HibernateSession.get()).executeUpdate();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Deleted " + rows + " rows");
            }
        }

        /**
         * The format is class@field, plus item class@parent column when items exist. addCleaner
         * and runCleaners log this text.
         */
        @Override
        public String toString() {
            String str = cls.getName() + "@" + dateField;
            if (itemClass != null) {
                str += " item " + itemClass.getName() + "@" + parentColumnName;
            }
            return str;
        }
    }

    /**
     * Each implementation deletes data that lies before the given date. run() calls them inside
     * its first HibernateSession.exec block, where HibernateSession.get() is available.
     */
    private static interface Shrinker {
        public void doShrink(Date date);
    }

}
