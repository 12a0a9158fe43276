/*
 * Builds the export report for a period from grouped accounting transactions and from discount
 * sums of dish sales. Each grouped transaction row is resolved to accounts, counteragents and
 * products and classified into an Export1COperationType. Depending on the store setting, a VAT
 * part is split off. processTransaction turns each result into a map of column values, and
 * appendTransaction sums equal maps within one day in currentDay. Each time the date changes,
 * flushDay writes the collected rows to the report. build() must run once before getReport(),
 * because currentDay and currentDate are instance state shared across calls.
 */
package resto.back.reports.export1c;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.joda.time.DateTime;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.reports.DateDetalization;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.SessionsService;
import resto.back.store.Product;
import resto.back.store.ProductIncomeTransaction;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DateFormatSettings;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RestoTempSession;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyInCriteriaId;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.type.GuidType;
import resto.front.CafeSessionInfo;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.utils.DataSetRow;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.ProductHelper;
import resto.utils.RowsComparator;
import resto.utils.collect.AmountMap;
import resto.utils.math.Decimal;

public class Export1CReportBuilder {

    /**
     * Joins the names of all stores touched by a transaction into one cell, e.g. "Kitchen/Bar".
     */
    private static final String NAMES_SEPARATOR = "/";

    /**
     * Both queries group by day, and the parsed day end is shifted back one day to get the row
     * date.
     */
    private static final DateDetalization DATE_DETALIZATION = DateDetalization.DAY;

    /** Формируемый отчет */
    private Export1CReport report;
    /** Сопоставление бизнес-операций типам записей 1С */
    private Export1CMapping mapping;

    // Вспомогательные поля для формирования отчета
    private AmountMap<Map<ReportColumn, Object>, BigDecimal> currentDay = AmountMap.newInstance();
    /**
     * Date shared by every key now in currentDay; it is null before the first transaction and
     * after each flush.
     */
    private Date currentDate;
    
    // Период
    private Date dateFrom;
    private Date dateTo;

    /**
     * Создает строитель отчета
     *
     * @param mapping  сопоставление
     * @param dateFrom дата "с"
     * @param dateTo   дата "По"
     */
    public Export1CReportBuilder(Export1CMapping mapping, Date dateFrom, Date dateTo) {
        // Every argument is checked up front, so build() can assume a mapping and both dates
        // exist.
        if (mapping == null) {
            throw RestoException.format("Argument mapping is null");
        }
        if (dateFrom == null) {
            throw RestoException.format("Argument dateFrom is null");
        }
        if (dateTo == null) {
            throw RestoException.format("Argument dateTo is null");
        }
        
        this.mapping = mapping;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
        // The report receives the same period as the builder.
        report = new Export1CReport(dateFrom, dateTo);
    }

    /**
     * Создает отчет для экспорта в 1С на базе бизнес-операций из бэка данного ресторана
     */
    public void build() {
        // Date format settings drive both the day grouping projection and the parsing of its
        // result, so both must use the same settings.
        DateFormatSettings dateSettings = CorporationService.getCorporation().getDateFormatSettings();
        
        // соответствие идентификатора смены и даты ее операционного дня
        List<CafeSessionInfo> sessions = SessionsService.getSessions(dateFrom, dateTo); 
        // Maps each session of the period to its operational day; used both to widen the query and
        // to redate session transactions.
        Map<Guid, Date> sessionIdToDate = new HashMap<>();
        for (CafeSessionInfo session : sessions) {
            sessionIdToDate.put(session.getSessionId(), session.getOperationDay());
        }
        
        // Projection order must match the read order in the loop below. The CASE expressions
        // normalise direction: with sum = +100 from A to B, debit is B and credit is A; with sum =
        // -100 from A to B, debit is A and credit is B. SUM(ABS(sum)) keeps both totals positive.
        ProjectionList projectionList = Projections.projectionList()
            .add(DATE_DETALIZATION.getHandler().getProjection(dateSettings, AccountingTransaction.DATE.getName()))
            .add(AccountingTransaction.TYPE.groupBy())
            .add(AccountingTransaction.SESSION_ID.groupBy())
            .add(ProductIncomeTransaction.NDS_PERCENT.groupBy())
            // счет списания
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN to_account ELSE from_account END",
                "accountDebit", GuidType.CUSTOM_TYPE))
            // счет зачисления
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN from_account ELSE to_account END",
                "accountCredit", GuidType.CUSTOM_TYPE))   
            // контрагент списания
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN to_counteragent ELSE from_counteragent END",
                "counteragentDebit", GuidType.CUSTOM_TYPE))
            // контрагент зачисления
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN from_counteragent ELSE to_counteragent END",
                "counteragentCredit", GuidType.CUSTOM_TYPE))
            // товар списания
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN to_product ELSE from_product END",
                "productDebit", GuidType.CUSTOM_TYPE))
            // товар зачисления
            .add(HibernateUtil.sqlGroupProjection("CASE WHEN sum > 0 THEN from_product ELSE to_product END",
                "productCredit", GuidType.CUSTOM_TYPE)) 
            .add(HibernateUtil.sqlProjection("SUM(ABS(sum))", "totalSum", Hibernate.BIG_DECIMAL))
            .add(HibernateUtil.sqlProjection("SUM(sumNds)", "totalSumNds", Hibernate.BIG_DECIMAL))
            .add(HibernateUtil.sqlGroupProjection("num", "number", Hibernate.STRING)); // сюда попадет номер, если есть одно значение
        
        PropertyInCriteriaId atSessionIdProperty
            = PropertyInCriteriaId.forCriterionFactory(AccountingTransaction.SESSION_ID);
        
        List<Object[]> rows = RestoTempSession.exec(() -> {
            Criteria transactionsCriteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
                .setProjection(projectionList);
            // Transactions are selected by date, or, when sessions exist, by belonging to one of
            // those sessions even if dated outside the period.
            Criterion criterion = AccountingTransaction.DATE.betweenIncludingLower(dateFrom, dateTo);
            // The IN clause is added only for a non-empty key set, avoiding an empty IN list.
            if (!sessionIdToDate.isEmpty()) {
                criterion = HibernateUtil.or(criterion, atSessionIdProperty.isIn(sessionIdToDate.keySet()));
            }
            transactionsCriteria.add(criterion);
            // Zero-sum transactions are excluded because they would add nothing to any row.
            transactionsCriteria.add(AccountingTransaction.SUM.isNotEqualTo(Decimal.ZERO));
            return transactionsCriteria.list();
        });

        for (Object[] row : rows) {
            int i = 0;
            // The end of the day period minus one day gives the day the group belongs to.
            Date date = new DateTime(DATE_DETALIZATION.getHandler().parseEndOfPeriod(row, i, dateSettings)).plusDays(-1).toDate();
            i += DATE_DETALIZATION.getHandler().getProjectionSize();
            TransactionType transactionType = (TransactionType) row[i++];
            Guid sessionId = (Guid) row[i++];
            BigDecimal ndsPercent = (BigDecimal) row[i++];

            // Groups without a resolvable debit or credit account cannot be booked and are
            // skipped.
            Account accountDebit = fromId(Account.class, (Guid) row[i++]);
            if (accountDebit == null) {
                continue;
            }
            Account accountCredit = fromId(Account.class, (Guid) row[i++]);
            if (accountCredit == null) {
                continue;
            }
            User counteragentDebit = fromId(User.class, (Guid) row[i++]);
            User counteragentCredit = fromId(User.class, (Guid) row[i++]);
            Product productDebit = fromId(Product.class, (Guid) row[i++]);
            Product productCredit = fromId(Product.class, (Guid) row[i++]);
            BigDecimal sum = (BigDecimal) row[i++];
            BigDecimal sumNds = (BigDecimal) row[i++];
            // A null VAT total becomes zero, so the invoice subtraction below works for rows
            // without VAT.
            if (sumNds == null) {
                sumNds = BigDecimal.ZERO;
            }

            // Yields null unless the grouped number is 1 to 9 digits.
            Integer num = tryParseNumber((String) row[i++]);

            // Fails if the projection gained or lost columns without matching reads here.
            Validate.isTrue(i == row.length);

            // Session transactions take the session's operational day; those of sessions outside
            // the period are dropped even when their date matched.
            if (sessionId != null) {
                if (!sessionIdToDate.containsKey(sessionId)) {
                    continue;
                }
                date = sessionIdToDate.get(sessionId);
            }

            Export1CTransactionInfo mainTransaction = new Export1CTransactionInfo(date, sum, num);
            
            // Stores are collected credit first, then debit, which fixes their order in the stores
            // column.
            if (accountCredit.isStore()) {
                mainTransaction.getStores().add((Store) accountCredit);
            }
            if (accountDebit.isStore()) {
                mainTransaction.getStores().add((Store) accountDebit);
            }

            if (counteragentDebit != null) {
                mainTransaction.setCounteragent(counteragentDebit);
            }
            // When both sides have a counteragent, the credit one wins because it is set last.
            if (counteragentCredit != null) {
                mainTransaction.setCounteragent(counteragentCredit);
            }
            
            // Использование: НДС не выделяем
            boolean usingCostsWithoutNds = false;
            if (accountCredit.isStore()) {
                usingCostsWithoutNds = StoreUtil.isUsingCostsWithoutNds((Store) accountCredit);
            }
            // When both accounts are stores, the debit store's setting decides.
            if (accountDebit.isStore()) {
                usingCostsWithoutNds = StoreUtil.isUsingCostsWithoutNds((Store) accountDebit);
            }
            // For invoices with VAT separated, the product row gets the net sum and a separate VAT
            // row gets the VAT: sum 1180 with sumNds 180 gives products 1000 and VAT 180.
            if (transactionType == TransactionType.INVOICE) {
                if (!usingCostsWithoutNds) {
                    BigDecimal sumWithNds = mainTransaction.getSum();
                    BigDecimal sumWithoutNds = sumWithNds.subtract(sumNds);
                    mainTransaction.setSum(sumWithoutNds);
                    Export1CTransactionInfo transactionNds = new Export1CTransactionInfo(mainTransaction.getDate(), sumNds,mainTransaction.getDocumentNumber());
                    transactionNds.setNdsPercent(ndsPercent);
                    transactionNds.setCounteragent(mainTransaction.getCounteragent());
    
                    processTransaction(Export1COperationType.INCOMING_INVOICE_NDS, transactionNds);
                }
                processTransaction(Export1COperationType.INCOMING_INVOICE_PRODUCTS, mainTransaction);
            } else {
                // Использование: НДС не выделяем
                if (!usingCostsWithoutNds) {
                    // Uses the only product present; when both exist, takes the credit product if
                    // the from side is a store income, otherwise the debit product.
                    Product ndsProduct = productCredit == null 
                        ? productDebit 
                        : productDebit == null ? productCredit : transactionType.getFromPartType().isStoreIncome() ? productCredit : productDebit;
                    // Only the net sum stays in mainTransaction; the VAT copy returned here is not
                    // passed on.
                    splitNds(mainTransaction, ndsProduct);
                }
                // Types without a case here produce no report row.
                switch (transactionType) {
                    case WRITEOFF: {
                        processTransaction(Export1COperationType.PRODUCTS_WRITEOFF, mainTransaction);
                        break;
                    }
                    case INVENTORY_CORRECTION: {
                        // A store debit means stock was added, so it counts as surplus; otherwise
                        // it counts as shortage.
                        processTransaction(
                                accountDebit.isStore() ? Export1COperationType.INVENTORY_SURPLUS : Export1COperationType.INVENTORY_SHORTAGE,
                                mainTransaction);
                        break;
                    }
                    case SESSION_WRITEOFF: {
                        processTransaction(Export1COperationType.SALES_PRODUCTS, mainTransaction);
                        break;
                    }
                    case CASH: {
                        processTransaction(Export1COperationType.SALES_REVENUE_CASH, mainTransaction);
                        break;
                    }
                    case CARD: {
                        processTransaction(Export1COperationType.SALES_REVENUE_CARD, mainTransaction);
                        break;
                    }
                    case CREDIT: {
                        processTransaction(Export1COperationType.SALES_REVENUE_CREDIT, mainTransaction);
                        break;
                    }
                    case PREPAY_CLOSED: {
                        processTransaction(Export1COperationType.SALES_REVENUE_PREPAY, mainTransaction);
                        break;
                    }
                    // Prepayment returns use the same operation type as closed prepayments; the
                    // sum is positive because of ABS in the query.
                    case PREPAY_CLOSED_RETURN: {
                        processTransaction(Export1COperationType.SALES_REVENUE_PREPAY, mainTransaction);
                        break;
                    }
                    case INVOICE: {
                        // Unreachable, because INVOICE is handled by the branch above.
                        throw Exceptions.illegalState();
                    }
                    case NDS_INCOMING: {
                        mainTransaction.setNdsPercent(ndsPercent);
                        processTransaction(Export1COperationType.INCOMING_INVOICE_NDS, mainTransaction);
                        break;
                    }
                    case TRANSFER: {
                        // Internal transfer
                        processTransaction(Export1COperationType.INTERNAL_TRANSFER, mainTransaction);
                        break;
                    }
                    case PRODUCTION: {
                        // Production
                        processTransaction(Export1COperationType.PRODUCTION_DOCUMENT, mainTransaction);
                        break;
                    }
                }
            }
        }
        
        // продажи
        if (!sessionIdToDate.isEmpty()) {
            // Sums positive dish discounts per day, dish and session number for sessions of the
            // period, running one query per part of the session id set.
            List<Object[]> salesRows = PropertyUtil.split1(sessionIdToDate.keySet(), sessionIdsPart -> HibernateSession.get()
                .createCriteria(ItemSaleEvent.class)
                .setProjection(Projections.projectionList()
                    .add(DATE_DETALIZATION.getHandler().getProjection(dateSettings, ItemSaleEvent.DATE.getName()))
                    .add(ItemSaleEvent.DISH_INFO.groupBy())
                    .add(ItemSaleEvent.DISH_DISCOUNT_SUM.sum())
                    .add(ItemSaleEvent.SESSION_NUMBER.groupBy())
                )
                .add(ItemSaleEvent.SESSION_ID.isIn(sessionIdsPart))
                .add(ItemSaleEvent.CRITERION_NOT_DELETED)
                .add(ItemSaleEvent.DISH_DISCOUNT_SUM.greaterThan(BigDecimal.ZERO))
                .add(ItemSaleEvent.DISH_DISCOUNT_SUM.isNotEqualTo(BigDecimal.ZERO))
                .list());

            for (Object[] row : salesRows) {
                int i = 0;
                Date date = new DateTime(
                        DATE_DETALIZATION.getHandler().parseEndOfPeriod(row, i, dateSettings)).plusDays(-1).toDate();
                i += DATE_DETALIZATION.getHandler().getProjectionSize();
                Product dish = (Product) row[i++];
                BigDecimal sum = (BigDecimal) row[i++];
                Integer num = (Integer) row[i++];

                Export1CTransactionInfo transactionInfo = new Export1CTransactionInfo(date, sum, num);
                // Only the VAT share of the discount is booked; if the dish rate is zero, splitNds
                // returns null and processTransaction ignores it.
                Export1CTransactionInfo transactionNds = splitNds(transactionInfo, dish);
                processTransaction(Export1COperationType.SALES_NDS, transactionNds);

                // Checked only when assertions are enabled, unlike the Validate call in the
                // transaction loop.
                assert i == row.length;
            }
        }
        
        // Writes the rows of the last day, which no date change would otherwise flush.
        flushDay();

        // Сортировка записей
        report.sortRows(new RowsComparator(report)
                .add(report.getColumnDate(), true)
                .add(report.getColumnOperationType(), true)
                .add(report.getColumnDocumentNumber(), true)
                .add(report.getColumnNdsPercent(), true));
    }

    /**
     * Если номер состоит не более чем из 9 цифр - конвертирует его из строки, иначе возвращает null
     * 
     * @param numStr строка, которую надо пробовать распарсить
     *
     * @return число в случае успеха, null если строка не число
     */
    private static Integer tryParseNumber(String numStr) {
        // Up to 9 digits always fits an int: "0042" gives 42, while "12a" or a 10-digit string
        // gives null.
        return (numStr != null && numStr.matches("\\d{1,9}")) ? Integer.parseInt(numStr) : null;
    }

    /**
     * Выделяет НДС из суммы
     *
     * @param transactionInfo данные о транкзакции
     * @param product         товар
     * @return копия {@code transactionInfo} поле {@code sum} которой содержит сумму НДС
     */
    private static Export1CTransactionInfo splitNds(Export1CTransactionInfo transactionInfo, Product product) {
        // A missing product counts as a zero rate, so no VAT part is produced.
        BigDecimal ndsPercent = product != null ? ProductHelper.getVatPercent(product) : BigDecimal.ZERO;
        return splitNds(transactionInfo, ndsPercent);
    }

    /**
     * Выделяет НДС из суммы
     *
     * @param transactionInfo данные о транкзакции
     * @param ndsPercent      ставка НДС
     * @return копия {@code transactionInfo} поле {@code sum} которой содержит сумму НДС
     */
    private static Export1CTransactionInfo splitNds(Export1CTransactionInfo transactionInfo, BigDecimal ndsPercent) {
        // Returning null signals that there is no VAT part; processTransaction treats null as
        // nothing to book.
        if (DecimalUtils.isNullOrZero(ndsPercent)) {
            return null;
        }

        // The copy is taken before the input's sum changes. If getSumWithoutNds returns 100 for
        // 118 at 18%, the input keeps 100 and the copy gets 18.
        Export1CTransactionInfo transactionNds = transactionInfo.clone();
        BigDecimal sumWithNds = transactionInfo.getSum();
        BigDecimal sumWithoutNds = StoreUtil.getSumWithoutNds(sumWithNds, ndsPercent);
        BigDecimal sumNds = sumWithNds.subtract(sumWithoutNds);
        transactionInfo.setSum(sumWithoutNds);
        transactionNds.setSum(sumNds);

        return transactionNds;
    }

    /**
     * Возвращает сформированный отчет
     */
    public Export1CReport getReport() {
        // Rows exist only after build() has run.
        return report;
    }

    private static <T extends CachedEntity> T fromId(Class<T> cls, Guid guid) {
        // A null id yields null without a lookup, and callers treat null as an absent side.
        return guid != null ? RestoServiceLocator.get(EntityManager.class).get(cls, guid) : null;
    }

    /**
     * Создает и добавляет транзакцию в report
     *
     * @param operationType   тип операции
     * @param transactionInfo данные о транзакции
     */
    public void processTransaction(Export1COperationType operationType, Export1CTransactionInfo transactionInfo) {
        // Accepts null so that splitNds results can be passed straight in.
        if (transactionInfo == null) {
            return;
        }
        
        Export1COperationMapping operationMapping = mapping.getMapping(operationType);
        // Operation types that have no mapping, or that are excluded, are dropped silently.
        if (operationMapping == null || !mapping.isIncluded(operationType)) {
            return;
        }

        // The whole map is the aggregation key, so rows equal in every column on the same day are
        // summed into one.
        Map<ReportColumn, Object> rowValues = new HashMap<ReportColumn, Object>();
        rowValues.put(report.getColumnOperationType(), operationType);
        rowValues.put(report.getColumnOperationName(), LocalizationUtil.getEnumName(operationType));
        rowValues.put(report.getColumnDocumentTypeName(), LocalizationUtil.getEnumName(operationType.getDocumentType()));
        rowValues.put(report.getColumnDebitAccount(), operationMapping.getAccountDebit());
        rowValues.put(report.getColumnCreditAccount(), operationMapping.getAccountCredit());
        // With no stores, the cell becomes an empty string.
        rowValues.put(report.getColumnStores(), Joiner.on(NAMES_SEPARATOR).join(Iterables.transform(transactionInfo.getStores(), Store.FUNCTION_NAME)));
        if (transactionInfo.getCounteragent() != null) {
            rowValues.put(report.getColumnCounteragent(), transactionInfo.getCounteragent().getName());
        }
        if (transactionInfo.getDocumentNumber() != null) {
            rowValues.put(report.getColumnDocumentNumber(), transactionInfo.getDocumentNumber());
        }
        rowValues.put(report.getColumnNdsPercent(), transactionInfo.getNdsPercent());
        appendTransaction(transactionInfo.getDate(), rowValues, transactionInfo.getSum());
    }


    private void appendTransaction(Date date, Map<ReportColumn, Object> rowValues, BigDecimal sum) {
        // A change of date closes the current day, so only consecutive transactions of one day
        // merge.
        if (!DateUtils.areEqual(currentDate, date)) {
            flushDay();
            currentDate = DateUtils.copyDate(date);
        }
        // Adds sum to the amount already kept for an equal key.
        currentDay.add(rowValues, sum);
    }

    /**
     * Creates one leaf row for each distinct key. The key's values are copied into the row, then
     * the date and the rounded total are added.
     */
    private void flushDay() {
        for (Map<ReportColumn, Object> reportRow : currentDay.getKeys()) {
            DataSetRow row = report.addRow(new ReportRow(0, 0, ReportRowType.LEAF));
            for (Map.Entry<ReportColumn, Object> entry : reportRow.entrySet()) {
                report.setValue(row, entry.getKey(), entry.getValue());
            }
            report.set(row, report.getColumnDate(), currentDate);
            BigDecimal sum = currentDay.getAmount(reportRow);
            // Rounding is applied once to each aggregated total rather than to each transaction.
            report.set(row, report.getColumnSum(), DecimalUtils.MATH_MONEY_STRATEGY.round(sum));
        }
        currentDay.clear();
        // Resetting currentDate forces the next append to start a fresh day.
        currentDate = null;
    }
}
