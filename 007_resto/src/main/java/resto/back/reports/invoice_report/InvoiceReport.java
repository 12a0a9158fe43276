/*
 * Builds an invoice report for a business-day range, grouped either by supplier or by product,
 * with a row per group entity and a bottom total row. The public constructor resolves the day
 * range into date criteria and creates the columns, whose set depends on the group type. build()
 * runs one grouped Hibernate query over invoice transactions, folds each result row into
 * per-entity amount maps and a document multimap, then writes leaf rows sorted by name and the
 * total row. build() relies on dateCriteria, which only the public constructor sets.
 */
package resto.back.reports.invoice_report;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Transient;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.validator.NotNull;
import org.joda.time.LocalDate;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.RestoReport;
import resto.back.reports.RowAnchor;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Named;
import resto.utils.collect.AmountMap;

@DataClass
public class InvoiceReport extends RestoReport {

    /**
     * Kept out of persistence; only dateInterval, copied from its bounds, is stored, so a loaded
     * instance has null criteria here.
     */
    @Transient
    private final IntervalCriteria<Date> dateCriteria;
    private DateInterval dateInterval;

    @NotNull
    private Collection<Store> stores;

    private InvoiceReportGroupType groupType;

    private ReportColumn columnMain;
    private ReportColumn columnCount;
    private ReportColumn columnAmount;
    private ReportColumn columnAveragePrice;
    private ReportColumn columnSumWithNds;
    private ReportColumn columnSumNds;
    private ReportColumn columnSumWithoutNds;
    private ReportColumn columnAverageSum;

    /**
     * No-argument constructor for persistence; it leaves dateCriteria null, so build() cannot run
     * on such an instance.
     */
    protected InvoiceReport() {
        this.dateCriteria = null;
    }

    public InvoiceReport(LocalDate dayFrom, LocalDate dayTo, Collection<Store> stores, InvoiceReportGroupType groupType) {
        super(new Date(), InvoiceReport.class.getSimpleName());
        this.dateCriteria = DateUtils.getBizDaysCriteria(dayFrom, dayTo);
        this.dateInterval = new DateInterval(dateCriteria.getFrom(), dateCriteria.getTo());
        this.stores = stores;
        this.groupType = groupType;
        setupColumns();
    }

    /**
     * Columns are added in display order: main, count, then amount and average price only for
     * PRODUCT, then the three sums and the average sum. For SUPPLIER, columnAmount and
     * columnAveragePrice stay null, which build() checks before writing them.
     */
    private void setupColumns() {
        String mainColumnName = groupType == InvoiceReportGroupType.SUPPLIER
                ? LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_supplier)
                : LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_product);
        columnMain = new ReportColumn(mainColumnName, ColumnType.STRING);
        addColumn(columnMain);
        columnCount = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_count), ColumnType.INTEGER);
        addColumn(columnCount);
        if (groupType == InvoiceReportGroupType.PRODUCT) {
            columnAmount = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_amount), ColumnType.AMOUNT);
            addColumn(columnAmount);
            columnAveragePrice = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_average_price), ColumnType.MONEY);
            addColumn(columnAveragePrice);
        }
        columnSumWithNds = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_sum_with_VAT), ColumnType.MONEY);
        addColumn(columnSumWithNds);
        columnSumNds = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_VAT_sum), ColumnType.MONEY);
        addColumn(columnSumNds);
        columnSumWithoutNds = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_sum_without_VAT), ColumnType.MONEY);
        addColumn(columnSumWithoutNds);
        columnAverageSum = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_average_sum), ColumnType.MONEY);
        addColumn(columnAverageSum);
    }

    public void build() {
        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
        criteria.add(AccountingTransaction.DATE.satisfies(dateCriteria));

        // With stores given, the two restrictions together keep a transaction only when exactly
        // one side is a selected store, so movements between two selected stores are left out. A
        // null collection applies no store filter.
        if (stores != null) {
            criteria.add(Restrictions.or(
                    AccountingTransaction.FROM.getAccount().isIn(stores),
                    AccountingTransaction.TO.getAccount().isIn(stores)
            ));
            criteria.add(Restrictions.not(Restrictions.and(
                    AccountingTransaction.FROM.getAccount().isIn(stores),
                    AccountingTransaction.TO.getAccount().isIn(stores)
            )));
        }

        criteria.add(AccountingTransaction.TYPE.isIn(TransactionType.INVOICE));

        ProjectionBuilder projectionBuilder = new ProjectionBuilder();
        // PRODUCT groups by the product on the receiving side; any other type groups by the
        // counteragent on the sending side.
        Property<? extends LocalizableNamePersistedEntity> groupProperty = (groupType == InvoiceReportGroupType.PRODUCT)
                ? AccountingTransaction.TO.getProduct()
                : AccountingTransaction.FROM.getCounteragent();
        projectionBuilder.append(groupProperty.typedGroupValue());
        // Grouping also by both accounts and the document id makes each result row one combination
        // of entity, accounts and document, with amounts and sums totalled inside it.
        projectionBuilder.append(AccountingTransaction.FROM.getAccount().typedGroupValue());
        projectionBuilder.append(AccountingTransaction.TO.getAccount().typedGroupValue());
        projectionBuilder.append(AccountingTransaction.FROM.getAmount().typedSum());
        projectionBuilder.append(AccountingTransaction.TO.getAmount().typedSum());
        projectionBuilder.append(AccountingTransaction.DOCUMENT_ID.typedGroupValue());
        projectionBuilder.append(AccountingTransaction.SUM.typedSum());
        projectionBuilder.append(AccountingTransaction.SUM_NDS.typedSum());

        List<CriteriaResult> result = projectionBuilder.buildAndList(criteria);

        AmountMap<LocalizableNamePersistedEntity, BigDecimal> amounts = AmountMap.newInstance();
        Multimap<LocalizableNamePersistedEntity, Guid> invoiceIds = HashMultimap.create();
        AmountMap<LocalizableNamePersistedEntity, BigDecimal> sumsWithNds = AmountMap.newInstance();
        AmountMap<LocalizableNamePersistedEntity, BigDecimal> sumsNds = AmountMap.newInstance();
        AmountMap<LocalizableNamePersistedEntity, BigDecimal> sumsWithoutNds = AmountMap.newInstance();

        HashSet<LocalizableNamePersistedEntity> entities = new HashSet<>();

        for (CriteriaResult row : result) {
            LocalizableNamePersistedEntity entity = row.get(groupProperty.typedGroupValue());
            // Rows without a group entity are dropped, so they count in neither the entity rows
            // nor the total row.
            if (entity == null) {
                continue;
            }
            entities.add(entity);
            Account accountFrom = row.get(AccountingTransaction.FROM.getAccount().typedGroupValue());
            Account accountTo = row.get(AccountingTransaction.TO.getAccount().typedGroupValue());
            BigDecimal amountFrom = DecimalUtils.guardNulls(row.get(AccountingTransaction.FROM.getAmount().typedSum())).toBigDecimal();
            BigDecimal amountTo = DecimalUtils.guardNulls(row.get(AccountingTransaction.TO.getAmount().typedSum())).toBigDecimal();
            Guid documentId = row.get(AccountingTransaction.DOCUMENT_ID.typedGroupValue());
            BigDecimal sum = DecimalUtils.guardNulls(row.get(AccountingTransaction.SUM.typedSum())).toBigDecimal();
            BigDecimal sumNds = DecimalUtils.guardNulls(row.get(AccountingTransaction.SUM_NDS.typedSum()));
            // the store is whichever side of the transaction is a store account
            Store store = accountFrom.isStore() ? (Store) accountFrom : (Store) accountTo;
            BigDecimal sumWithoutNds, sumWithNds;
            // The store setting decides whether SUM is net or gross of VAT. With sum 100 and VAT
            // 20, a store using costs without VAT gives 100 without and 120 with VAT; otherwise
            // 100 with and 80 without.
            if (StoreUtil.isUsingCostsWithoutNds(store)) {
                sumWithoutNds = sum;
                sumWithNds = sum.add(sumNds);
            } else {
                sumWithNds = sum;
                sumWithoutNds = sumWithNds.subtract(sumNds);
            }
            // Net quantity is received minus sent, so a row with 10 received and 0 sent adds 10,
            // and a row with 4 sent and 0 received takes 4 away.
            amounts.subtract(entity, amountFrom);
            amounts.add(entity, amountTo);
            sumsWithNds.add(entity, sumWithNds);
            sumsNds.add(entity, sumNds);
            sumsWithoutNds.add(entity, sumWithoutNds);
            // HashMultimap keeps each document id once per entity, so the count column shows
            // distinct invoices, not result rows.
            invoiceIds.put(entity, documentId);
        }

        // Sorting by name fixes the row order, since the HashSet has none.
        List<LocalizableNamePersistedEntity> entitiesSorted = new ArrayList<>(entities);
        Collections.sort(entitiesSorted, Named.COMPARATOR);

        for (LocalizableNamePersistedEntity entity : entitiesSorted) {
            // Every entity gets one leaf row; the average columns stay empty when their divisor is
            // not positive.
            ReportRow reportRow = new ReportRow(0, 0, ReportRowType.LEAF);
            addRow(reportRow);
            BigDecimal sumWithNds = sumsWithNds.getAmount(entity);
            BigDecimal sumNds = sumsNds.getAmount(entity);
            BigDecimal sumWithoutNds = sumsWithoutNds.getAmount(entity);
            BigDecimal amount = amounts.getAmount(entity);
            int invoicesCount = invoiceIds.get(entity).size();
            set(reportRow, columnMain, entity.getName());
            set(reportRow, columnCount, invoicesCount);
            set(reportRow, columnSumWithNds, sumWithNds);
            set(reportRow, columnSumNds, sumNds);
            set(reportRow, columnSumWithoutNds, sumWithoutNds);
            if (columnAmount != null) {
                set(reportRow, columnAmount, amount);
            }
            // Average price is written only for a positive quantity, which avoids division by
            // zero; for example 120 with VAT over 10 units gives 12.
            if (columnAveragePrice != null && amount.signum() > 0) {
                set(reportRow, columnAveragePrice, DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithNds, amount));
            }
            // Average invoice sum divides the VAT-inclusive sum by the distinct document count,
            // e.g. 300 over 3 invoices gives 100.
            if (invoicesCount > 0) {
                set(reportRow, columnAverageSum, DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithNds, BigDecimal.valueOf(invoicesCount)));
            }
        }

        // The total row is anchored at the bottom and sums the per-entity maps rather than the
        // leaf rows.
        ReportRow totalRow = new ReportRow(0, 0, ReportRowType.GROUP_TOTAL);
        totalRow.setAnchor(RowAnchor.BOTTOM);
        addRow(totalRow);
        BigDecimal sumWithNds = sumsWithNds.sumOfItems();
        BigDecimal sumNds = sumsNds.sumOfItems();
        BigDecimal sumWithoutNds = sumsWithoutNds.sumOfItems();
        BigDecimal amount = amounts.sumOfItems();
        // The multimap size counts distinct entity and document pairs, so a document that spans
        // two entities counts once for each in the total.
        int invoicesCount = invoiceIds.size();
        setValue(totalRow, columnMain, LocalizationUtil.getMessage(RestoReportResources.InvoiceReport_total));
        set(totalRow, columnCount, invoicesCount);
        set(totalRow, columnSumWithNds, sumWithNds);
        set(totalRow, columnSumNds, sumNds);
        set(totalRow, columnSumWithoutNds, sumWithoutNds);
        if (columnAmount != null) {
            set(totalRow, columnAmount, amount);
        }
        // The same guards as the leaf rows apply, so the total average price needs a positive net
        // quantity.
        if (columnAveragePrice != null && amount.signum() > 0) {
            set(totalRow, columnAveragePrice, DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithNds, amount));
        }
        if (invoicesCount > 0) {
            set(totalRow, columnAverageSum, DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithNds, BigDecimal.valueOf(invoicesCount)));
        }
    }

}
