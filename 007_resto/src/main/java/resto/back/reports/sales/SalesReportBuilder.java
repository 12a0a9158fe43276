package resto.back.reports.sales;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentType;
import resto.back.reports.DateDetalization;
import resto.back.store.AbstractInvoiceItem;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.ReturnedInvoice;
import resto.back.store.ReturnedInvoiceItem;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.Store;
import resto.back.store.services.BaseService;
import resto.back.store.services.OutgoingService;
import resto.back.store.services.OutgoingServiceItem;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyInCriteriaEntity;
import resto.db.hibernate.PropertyInCriteriaId;
import resto.db.hibernate.TypedProjection;
import resto.front.processing.PartiallyProcessableDocument;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.collect.AmountMap;
import resto.utils.math.Decimal;

/**
 * Класс отвечает за построение отчета по продажам
 *
 */
public class SalesReportBuilder {

    /*package*/ static final String ALIAS_DOCUMENT = "doc";
    /*package*/ static final String FIELD_INVOICE = "invoice";

    /*package*/ static final PropertyInCriteriaId DOCUMENT_SESSION_ID = PropertyInCriteriaId.forCriterionFactory(PartiallyProcessableDocument.SESSION_ID);
    /*package*/ static final PropertyInCriteriaEntity<DepartmentEntity> BASE_SERVICE_DEPARTMENT = PropertyInCriteriaEntity.forCriterionFactory(BaseService.DEPARTMENT);
    /*package*/ static final PropertyInCriteriaEntity<Store> INVOICE_ITEM_STORE = PropertyInCriteriaEntity.forCriterionFactory(AbstractInvoiceItem.STORE);
    /*package*/ static final TypedProjection<Conception> PROJECTION_INVOICE_GROUP_BY_CONCEPTION = IncomingInvoice.CONCEPTION.tableAlias(ALIAS_DOCUMENT).typedGroupValue();

    /**
     * Every type listed here must be handled in fillTransactionData, or building the report
     * throws.
     */
    @SuppressWarnings("unchecked")
    public final static Set<TransactionType> TYPES_FILTER = Collections.unmodifiableSet(EnumSet.of(
            TransactionType.SALES_REVENUE,
            TransactionType.DISCOUNT,
            TransactionType.SESSION_WRITEOFF,
            TransactionType.NDS_SALES,
            TransactionType.OUTGOING_INVOICE_REVENUE,
            TransactionType.OUTGOING_INVOICE,
            TransactionType.RETURNED_INVOICE_REVENUE,
            TransactionType.RETURNED_INVOICE,
            TransactionType.RETURNED_INVOICE_COST_AFFECTED,
            TransactionType.WRITEOFF,
            TransactionType.OUTGOING_SERVICE)
    );

    /**
     * Maps a document class to its item class; filled once in the static block and only read
     * afterwards.
     */
    private static final Map<Class<? extends AbstractDocument>, Class<? extends AbstractInvoiceItem>> DOC_ITEM_CLASS_MAP =
            new HashMap<Class<? extends AbstractDocument>, Class<? extends AbstractInvoiceItem>>();

    private PaidAtFrontInvoiceSettings paidAtFrontInvoiceSettings;
    private TransactionSettings transactionSettings;
    private boolean reportWasBuilt;

    /**
     * All five maps share DishSaleKey keys; the report row for a key combines the values found in
     * each map under that key.
     */
    @NotNull protected final AmountMap<DishSaleKey, BigDecimal> amounts = AmountMap.empty();
    @NotNull protected final AmountMap<DishSaleKey, BigDecimal> sums = AmountMap.empty();
    @NotNull protected final AmountMap<DishSaleKey, BigDecimal> sumsNds = AmountMap.empty();
    @NotNull protected final AmountMap<DishSaleKey, BigDecimal> discounts = AmountMap.empty();
    @NotNull protected final AmountMap<DishSaleKey, BigDecimal> costs = AmountMap.empty();

    static {
        DOC_ITEM_CLASS_MAP.put(SalesDocument.class, SalesDocumentItem.class);
        DOC_ITEM_CLASS_MAP.put(OutgoingInvoice.class, OutgoingInvoiceItem.class);
        DOC_ITEM_CLASS_MAP.put(ReturnedInvoice.class, ReturnedInvoiceItem.class);
        DOC_ITEM_CLASS_MAP.put(OutgoingService.class, OutgoingServiceItem.class);
    }

    public static class PaidAtFrontInvoiceSettings {
        @NotNull
        private DetachedCriteria criteria;
        @Nullable
        private TypedProjection<java.util.Date> dayProjection;

        private PaidAtFrontInvoiceSettings(@NotNull DetachedCriteria criteria) {
            this.criteria = criteria;
        }

        /**
         * Добавить группировку результата по дню
         *
         * @return настройки
         */
        public PaidAtFrontInvoiceSettings withDayProjection() {
            dayProjection = createDocumentDayProjection();
            return this;
        }
    }

    public static class TransactionSettings {
        @Nullable
        private Criterion saleCriterion;
        @Nullable
        private TypedProjection<Guid> documentIdProjection;
        @Nullable
        private TypedProjection<java.util.Date> dayProjection;

        protected TransactionSettings() {
        }

        public TransactionSettings withSaleCriterion(Criterion saleCriterion) {
            this.saleCriterion = saleCriterion;
            return this;
        }

        /**
         * Добавить агрегацию информации по айди документов
         *
         * @return настройки
         */
        public TransactionSettings withDocumentIdProjection() {
            documentIdProjection = AccountingTransaction.DOCUMENT_ID.typedGroupValue();
            return this;
        }

        /**
         * создать группировку по дате
         *
         * @return настройки
         */
        public TransactionSettings withDateProjection() {
            dayProjection = createTransactionDayProjection();
            return this;
        }
    }

    /**
     * Класс для хранения данных, характеризующих либо период, либо сессии.
     * При этом если хранится период (даты "с" и "по"), то список сессий пуст.
     * Если хранится список сессий, то даты периода пусты.
     *
     */
    public static class PeriodOrSessionsInfo {

        /**
         * Exactly one form is set: from and to for a period, sessionIds for sessions; isPeriod()
         * checks from.
         */
        private Date from;
        private Date to;
        private Collection<Guid> sessionIds;

        public PeriodOrSessionsInfo(@NotNull Date from, @NotNull Date to) {
            this.from = DateUtils.copyDateNotNull(from);
            this.to = DateUtils.copyDateNotNull(to);
        }

        public PeriodOrSessionsInfo(@NotNull Collection<Guid> sessionIds) {
            this.sessionIds = new ArrayList<Guid>(sessionIds);
        }

        public boolean isPeriod() {
            return from != null;
        }

        public Date getFrom() {
            return DateUtils.copyDateNotNull(from);
        }

        public Date getTo() {
            return DateUtils.copyDateNotNull(to);
        }

        /**
         * Only valid for the session form; for a period sessionIds is null.
         */
        public Collection<Guid> getSessionIds() {
            return Collections.unmodifiableCollection(sessionIds);
        }
    }

    /**
     * Метод возвращает настройки для выборки обоводящихся документов
     *
     * @return настройки для обоводящихся документов
     */
    /*package*/ PaidAtFrontInvoiceSettings withPaidAtFrontSettings(@NotNull PeriodOrSessionsInfo info, @Nullable Collection<Store> stores) {
        this.paidAtFrontInvoiceSettings = new PaidAtFrontInvoiceSettings(
                createPaidAtFrontInvoiceCriteria(info, stores)
        );
        return paidAtFrontInvoiceSettings;
    }

    /*package*/ PaidAtFrontInvoiceSettings getPaidAtFrontInvoiceSettings() {
        return paidAtFrontInvoiceSettings;
    }

    /**
     * Метод возвращает настройки для выборки записей из {@link AccountingTransaction}
     * Поскольку по умолчанию настройки не осуществляется, то для их установки следует
     * воспользоваться этим методом и указать параметры
     *
     * @return настройки для оборотов
     */
    /*package*/ TransactionSettings withTransactionSettings() {
        this.transactionSettings = new TransactionSettings();
        return transactionSettings;
    }

    /*package*/ TransactionSettings getTransactionSettings() {
        return transactionSettings;
    }

    @NotNull
    protected List<DishSale> selectSales() {
        // A builder builds one report only: the flag is set before querying, so even a failed
        // query leaves the builder unusable.
        validate();
        reportWasBuilt = true;
        // The two sources are independent; either may be absent, but validate() rejects the case
        // where both are.
        if (transactionSettings != null) {
            final ProjectionBuilder transactionProjectionBuilder = createTransactionProjectionBuilder();
            final Criteria transactionCriteria = createTransactionCriteria();
            final List<CriteriaResult> queryResult = transactionProjectionBuilder.buildAndList(transactionCriteria);
            fillTransactionData(queryResult);
        }

        if (paidAtFrontInvoiceSettings != null) {
            final ProjectionBuilder invoiceProjectionBuilder = createIncomingInvoiceProjectionBuilder();
            final Criteria executableCriteria = paidAtFrontInvoiceSettings.criteria.getExecutableCriteria(HibernateSession.get());
            final List<CriteriaResult> criteriaResults = invoiceProjectionBuilder.buildAndList(executableCriteria);
            fillPaidAtFrontIncomingInvoicesData(criteriaResults);
        }
        return createReportFromAmountMaps();
    }

    private void fillPaidAtFrontIncomingInvoicesData(List<CriteriaResult> criteriaResults) {
        for (CriteriaResult result : criteriaResults) {
            final java.util.Date dateIncoming = paidAtFrontInvoiceSettings.dayProjection != null
                    ? new LocalDate(result.get(paidAtFrontInvoiceSettings.dayProjection)).minusDays(1).toDate()
                    : null;

            final Conception conception = result.get(PROJECTION_INVOICE_GROUP_BY_CONCEPTION);
            final Product product = result.get(IncomingInvoiceItem.PRODUCT.typedGroupValue());
            final BigDecimal sum = result.get(IncomingInvoiceItem.SUM.typedSum());
            final BigDecimal amount = result.get(IncomingInvoiceItem.AMOUNT.typedSum());

            // Paid-at-front lines carry no document id or key extra, so all lines for the same
            // product, conception and day merge into one key.
            final DishSaleKey itemSaleKey = new DishSaleKey(null, dateIncoming, product, conception, null);
            // Sum and amount are negated so that items bought at the front reduce the sales
            // figures they are merged with.
            sums.add(itemSaleKey, sum.negate());
            amounts.add(itemSaleKey, amount.negate());
        }

    }

    /**
     * Создает критерий выборки записей {@link AccountingTransaction} с учетом настроек
     * и фильтра по типам транзакций {@link #TYPES_FILTER}
     */
    protected Criteria createTransactionCriteria() {
        final Session session = HibernateSession.get();
        final Criteria criteria = session.createCriteria(AccountingTransaction.class);

        if (transactionSettings.saleCriterion != null) {
            criteria.add(transactionSettings.saleCriterion);
        }

        criteria.add(AccountingTransaction.TYPE.isIn(TYPES_FILTER));
        return criteria;
    }

    /**
     * Производит сохранение записи об обороте в соответствующий Key
     *
     * @param queryResult - строки, приходящие в результате обработки записей AccountingTransaction
     */
    private void fillTransactionData(Iterable<CriteriaResult> queryResult) {
        for (CriteriaResult result : queryResult) {
            TransactionType type = result.get(AccountingTransaction.TYPE.typedGroupValue());
            if (type == null)
                continue;

            // Missing aggregates are treated as zero through guardNulls, so a group with no TO
            // amount or sum still adds a zero and does not throw.
            BigDecimal toAmount = DecimalUtils.guardNulls(result.get(getAmountToTypedProjection())).toBigDecimal();
            BigDecimal sum = DecimalUtils.guardNulls(result.get(getSumTypedProjection())).toBigDecimal();

            // Cost is updated through this helper so every branch applies the same RATE exclusion;
            // key.getProduct() must be non-null, which getSaleKey ensures by throwing.
            class CostUpdater {

                void add(DishSaleKey key, BigDecimal sum) {
                    if (key.getProduct().getType() != ProductType.RATE) //товары типа RATE в себестоимость не попадают
                        costs.add(key, sum);
                }
            }
            final CostUpdater costUpdater = new CostUpdater();

            // Each type must appear in TYPES_FILTER and here; a type added only to the filter
            // reaches the default branch and throws.
            switch (type) {
                case SESSION_WRITEOFF:
                case OUTGOING_INVOICE:
                case RETURNED_INVOICE:
                case RETURNED_INVOICE_COST_AFFECTED:
                case WRITEOFF:
                    // Write-off style transactions are keyed by the TO product, while revenue,
                    // service and discount transactions are keyed by the FROM product.
                    DishSaleKey key = getToProductSaleKey(result);
                    amounts.add(key, toAmount);
                    costUpdater.add(key, sum);
                    break;
                case OUTGOING_SERVICE:
                    DishSaleKey fromProductServiceKey = getFromProductSaleKey(result);
                    sums.add(fromProductServiceKey, sum);
                    // Outgoing services add sum, amount and cost under the same FROM key, so one
                    // transaction counts as both revenue and cost.
                    amounts.add(fromProductServiceKey, toAmount);
                    costUpdater.add(fromProductServiceKey, sum);
                    break;
                case OUTGOING_INVOICE_REVENUE:
                case RETURNED_INVOICE_REVENUE:
                case SALES_REVENUE:
                    DishSaleKey fromProductSaleKey = getFromProductSaleKey(result);
                    sums.add(fromProductSaleKey, sum);
                    break;
                case NDS_SALES:
                    // VAT is keyed by the TO product; it only meets the revenue of the same row
                    // when the FROM and TO products coincide.
                    sumsNds.add(getToProductSaleKey(result), sum);
                    break;
                case DISCOUNT:
                    discounts.add(getFromProductSaleKey(result), sum);
                    break;
                default:
                    throw Exceptions.illegalArgument("Unexpected transaction type %s", type);
            }
        }
    }

    @NotNull
    protected TypedProjection<Decimal> getSumTypedProjection() {
        return AccountingTransaction.SUM.typedSum();
    }

    @NotNull
    protected TypedProjection<Decimal> getAmountToTypedProjection() {
        return AccountingTransaction.TO.getAmount().typedSum();
    }

    @NotNull
    protected TypedProjection<Decimal> getAmountFromTypedProjection() {
        return AccountingTransaction.FROM.getAmount().typedSum();
    }

    /**
     * Метод, создающий отчет из {@link #sums}, {@link #amounts}, {@link #sumsNds}, {@link #discounts}
     * и {@link #costs}.
     * Важный момент в том, что ключом внутри них является {@link DishSaleKey} или суперкласс его.
     * Если нам надо создать отчет по блюдам, то ключом является DishSaleKey.
     * Если нам надо создать отчет по группам блюд, то ключом является объект, унаследованный от DishSaleKey
     * и содержащий соответсвующий objectId и название блюда
     * <p/>
     * Этот метод проходит по ключам в контейнере {@link #amounts}.
     */
    @NotNull
    protected List<DishSale> createReportFromAmountMaps() {
        List<DishSale> result = Lists.newArrayList();
        // Only keys present in amounts produce a report row; a key that received only a sum, VAT
        // or discount (for example a SALES_REVENUE row with no matching write-off) is dropped from
        // the result.
        for (DishSaleKey key : amounts.getKeys()) {
            BigDecimal amount = amounts.getAmount(key);
            BigDecimal sum = sums.getAmount(key);
            BigDecimal sumNds = sumsNds.getAmount(key);
            BigDecimal disc = discounts.getAmount(key);
            BigDecimal cost = costs.getAmount(key);

            DishSale sale = new DishSale(key);
            sale.setAmount(amount);
            sale.setSum(sum);
            // VAT is subtracted from both the sum and the cost. With sum 100, VAT 18 and cost 40
            // this gives 82 without VAT and a cost without VAT of 22.
            sale.setSumWithoutNds(sum.subtract(sumNds));
            // Discounts are added back to get the undiscounted sum, e.g. sum 90 with discount 10
            // gives 100.
            sale.setSumWithoutDiscount(sum.add(disc));
            sale.setCost(cost);
            sale.setCostWithoutNds(cost.subtract(sumNds));

            result.add(sale);
        }
        return result;
    }

    /**
     * Метод, создающий необходимые проекции для выборки транзакций AccountingTransaction.
     * Обязательно в проекции входят поля по которым нужно группировать:
     * - тип транзакции
     * - концепция
     * - айди документа
     * - товар-откуда
     * - кол-во-откуда
     * - счет-куда
     * - товар куда
     * - кол-во куда
     * - сумма
     * <p/>
     * Остальное заполняется по настройкам:
     * - сгруппировать по дню
     *
     * @return типизированная проекция
     */
    @NotNull
    protected ProjectionBuilder createTransactionProjectionBuilder() {
        ProjectionBuilder builder = new ProjectionBuilder();

        // The day projection is optional, and getSaleKey reads it only when it is set.
        if (transactionSettings.dayProjection != null)
            builder.append(transactionSettings.dayProjection);
        builder.append(AccountingTransaction.TYPE.typedGroupValue());
        builder.append(AccountingTransaction.CONCEPTION.typedGroupValue());
        builder.append(AccountingTransaction.DOCUMENT_ID.typedGroupValue());
        builder.append(AccountingTransaction.FROM.getProduct().typedGroupValue());
        builder.append(getAmountFromTypedProjection());
        builder.append(AccountingTransaction.TO.getAccount().typedGroupValue());
        builder.append(AccountingTransaction.TO.getProduct().typedGroupValue());
        builder.append(getAmountToTypedProjection());
        builder.append(getSumTypedProjection());

        return builder;
    }

    /**
     * Метод, создающий необходимые проекции для выборки обоводящихся документов
     *
     * IncomingInvoiceItem.PRODUCT - линк на продукт
     * IncomingInvoiceItem.SUM - сумма обоводяшейся позиции
     * IncomingInvoiceItem.AMOUNT - количество обоводяшейся позиции
     * @return типизированная проекция
     */
    @NotNull
    protected ProjectionBuilder createIncomingInvoiceProjectionBuilder() {
        ProjectionBuilder builder = new ProjectionBuilder();

        builder.append(IncomingInvoiceItem.PRODUCT.typedGroupValue());

        builder.append(IncomingInvoiceItem.SUM.typedSum());
        builder.append(IncomingInvoiceItem.AMOUNT.typedSum());
        builder.append(PROJECTION_INVOICE_GROUP_BY_CONCEPTION);

        // Must match fillPaidAtFrontIncomingInvoicesData, which reads the day only when this
        // projection is set.
        if (paidAtFrontInvoiceSettings.dayProjection != null)
            builder.append(paidAtFrontInvoiceSettings.dayProjection);

        return builder;
    }

    /**
     * Добавляет условие для фильтрации записей по складам.
     *
     * @param stores         склады, записи по которым надо фильтровать
     * @param docItemCriteria условие для будущей отборки записей по позициям документов
     */
    /*package*/
    static void addStoreCriteria(@Nullable Collection<Store> stores, DetachedCriteria docItemCriteria) {
        // A null or empty store collection adds no filter, meaning all stores.
        if (!CollectionUtils.isEmpty(stores)) {
            docItemCriteria.add(INVOICE_ITEM_STORE.isIn(stores));
        }
    }

    /**
     * Критерии для получения обоводящихся документов
     *
     * @param info   информация о периоде/сессиях
     * @param stores список складов. Если null, то операции со всеми складами
     * @return критерии сформированные для получения обоводящихся документов
     */
    /*package*/
    static DetachedCriteria createPaidAtFrontInvoiceCriteria(@NotNull PeriodOrSessionsInfo info, @Nullable Collection<Store> stores) {
        final DetachedCriteria invoiceItemCriteria = DetachedCriteria
                .forClass(IncomingInvoiceItem.class)
                .createAlias(FIELD_INVOICE, ALIAS_DOCUMENT);
        addStoreCriteria(stores, invoiceItemCriteria);
        // A period filters by document business days; otherwise by session ids, which may be
        // empty.
        if (info.isPeriod()) {
            IntervalCriteria<Date> bizDaysCriteria = DateUtils.getBizDaysCriteria(info.getFrom(), info.getTo());
            invoiceItemCriteria.add(AbstractDocument.DATE_INCOMING.tableAlias(ALIAS_DOCUMENT).satisfies(bizDaysCriteria));
        } else {

            invoiceItemCriteria.add(DOCUMENT_SESSION_ID.tableAlias(ALIAS_DOCUMENT).isIn(info.getSessionIds()));
        }

        // Only incoming invoices marked as bought at the front are selected.
        invoiceItemCriteria.add(IncomingInvoice.PROPERTY_BOUGHT_AT_FRONT.tableAlias(ALIAS_DOCUMENT).isEqualTo(Boolean.TRUE));

        return invoiceItemCriteria;
    }


    /**
     * Список критериев для фильтрации записей в {@link AccountingTransaction}.
     * Для каждого типа документа выбираются id позиций документа, и транзакции
     * отбираются по принадлежности к этим позициям.
     * Фильтрация позиций осуществляется по дате документа и по списку складов
     * (для {@link resto.back.store.services.OutgoingService} — по списку отделений)
     *
     * @param dateCriteria фильтрация по выбранному диапазону
     * @param stores       список складов для фильтрации.
     *                     Для {@link resto.back.store.services.OutgoingService} неактуально (см. {@code departments})
     * @param departments  список отделений для фильтрации {@link resto.back.store.services.OutgoingService}
     * @param documentTypes типы документов, по которым строится отчет
     * @return критерий с перечислением всех возможных типов для {@link AccountingTransaction}, подходящих под запросу
     */
    /*package*/
    static Criterion makeTransactionCriterion(@Nullable IntervalCriteria<Date> dateCriteria, @Nullable Collection<DepartmentEntity> departments,
                                              @Nullable Collection<Store> stores, Set<DocumentType> documentTypes) {
        final Collection<DetachedCriteria> detachedCriterias = Lists.newArrayList();
        for (DocumentType documentType : documentTypes) {
            final Class<? extends AbstractInvoiceItem> itemClass = DOC_ITEM_CLASS_MAP.get(documentType.getDocumentClass());

            if (itemClass == null) {
                continue;
            }

            final DetachedCriteria docItemCriteria = DetachedCriteria
                    .forClass(itemClass)
                    .createAlias(FIELD_INVOICE, ALIAS_DOCUMENT);

            if (dateCriteria != null) {
                docItemCriteria.add(AbstractDocument.DATE_INCOMING.tableAlias(ALIAS_DOCUMENT).satisfies(dateCriteria));
            }

            // Outgoing services are filtered by department instead of store; the store list does
            // not apply to them.
            if (documentType == DocumentType.OUTGOING_SERVICE) {
                if (!CollectionUtils.isEmpty(departments)) {
                    docItemCriteria.add(BASE_SERVICE_DEPARTMENT.tableAlias(ALIAS_DOCUMENT).isIn(departments));
                }
            } else {
                addStoreCriteria(stores, docItemCriteria);
            }

            // The subquery returns only item ids so it can be used inside the IN condition on
            // transactions.
            docItemCriteria.setProjection(Projections.projectionList().add(AbstractInvoiceItem.ID.value()));
            detachedCriterias.add(docItemCriteria);
        }

        // One IN subquery on document item ids per document type, joined with OR. Document types
        // with no item class in DOC_ITEM_CLASS_MAP are skipped, so an empty type set gives an OR
        // of nothing.
        return HibernateUtil.or(Iterables.transform(detachedCriterias, AccountingTransaction.DOCUMENT_ITEM_ID::isIn));
    }

    /**
     * Список критериев для фильтрации записей в {@link AccountingTransaction}.
     * Фильтрация осуществляется по бизнес-дням периода (для дат документов и транзакций)
     * и по списку складов или отделений
     *
     * @param dateFrom     начало периода для выборки
     * @param dateTo       конец периода для выборки
     * @param stores       список складов для фильтрации.
     *                     Для {@link resto.back.store.services.OutgoingService} неактуально (см. {@code departments})
     * @param departments  список отделений для фильтрации {@link resto.back.store.services.OutgoingService}
     * @param documentTypes типы документов, по которым строится отчет
     * @return критерий с перечислением всех возможных типов для {@link AccountingTransaction}, подходящих под запросу
     */
    /*package*/
    static Criterion makeTransactionCriterionWithDate(@NotNull Date dateFrom, @NotNull Date dateTo, @Nullable List<DepartmentEntity> departments,
                                                      @Nullable List<Store> stores, @NotNull Set<DocumentType> documentTypes) {
        final IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
        // The same business-day range limits both the document date and the transaction date.
        return HibernateUtil.and(makeTransactionCriterion(dateCriteria, departments, stores, documentTypes), AccountingTransaction.DATE.satisfies(dateCriteria));
    }

    @NotNull
    protected DishSaleKey getFromProductSaleKey(CriteriaResult result) {
        return getSaleKey(result, AccountingTransaction.FROM);
    }

    @NotNull
    protected DishSaleKey getToProductSaleKey(CriteriaResult result) {
        return getSaleKey(result, AccountingTransaction.TO);
    }

    /**
     * Throws if the builder was already used or if neither settings object was set.
     */
    private void validate() {
        if (reportWasBuilt) {
            throw RestoException.format("Current SalesReportBuilder had already been used for building report.");
        }
        if (transactionSettings == null && paidAtFrontInvoiceSettings == null) {
            throw RestoException.format("Sales report parameters are incorrect: none of possible settings are specified.");
        }
    }

    /**
     * Обобщает создание {@link DishSaleKey} для части FROM/TO у {@link AccountingTransaction}
     */
    @NotNull
    private DishSaleKey getSaleKey(CriteriaResult result, AccountingTransaction.Part accountingTransactionPart) {
        Conception conception = result.get(AccountingTransaction.CONCEPTION.typedGroupValue());
        // The day projection names a day by its end, the start of the next day, so it is shifted
        // back one day, e.g. a grouped day of the 15th gives a sale date of the 14th; the
        // paid-at-front rows are shifted the same way, so both sources land on the same key.
        java.util.Date saleDate = transactionSettings.dayProjection != null
                ? new LocalDate(result.get(transactionSettings.dayProjection)).minusDays(1).toDate()
                : null;
        Guid documentId = transactionSettings.documentIdProjection != null
                ? result.get(transactionSettings.documentIdProjection)
                : null;
        Property<Product> productProperty = accountingTransactionPart.getProduct();
        Product product = result.get(productProperty.typedGroupValue());
        // Every keyed transaction must have a product on the chosen side; a missing one aborts the
        // whole report.
        if (product == null) {
            throw RestoException.format("Cannot create DishSaleKey. Product is null for %s", productProperty);
        }
        return new DishSaleKey(documentId, saleDate, product, conception, null);
    }

    static TypedProjection<java.util.Date> createDocumentDayProjection() {
        return DateDetalization.DAY.getHandler()
                .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(), AbstractDocument.DATE_INCOMING.getName());
    }

    static TypedProjection<java.util.Date> createTransactionDayProjection() {
        return DateDetalization.DAY.getHandler()
                .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(), AccountingTransaction.DATE.getName());
    }
}
