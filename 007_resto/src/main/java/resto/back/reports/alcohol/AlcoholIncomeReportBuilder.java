/*
 * Builds the alcohol income report. Rows are keyed on alcohol class, producer, supplier,
 * transaction date, transport invoice number, customs declaration number and store, so each
 * distinct combination becomes one AlcoholIncomeReportItem that gathers a transaction info entry
 * per row. The projector it creates adds three grouped columns, so getKey can read the date and
 * the two document numbers from each row. Items are sorted by class code and then by the remaining
 * key fields, with nulls first.
 */
package resto.back.reports.alcohol;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.store.Store;
import resto.back.store.alcohol.AlcoholType;
import resto.db.SqlProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;

public class AlcoholIncomeReportBuilder extends AbstractAlcoholReportBuilder<AlcoholIncomeReport, AlcoholIncomeReportItem, AlcoholIncomeReportItem> {
    /**
     * Grouped on AccountingTransaction.DATE and read by getKey, separately from the projector's
     * own date projection.
     */
    private final TypedProjection<Date> dateGroupProjection = AccountingTransaction.DATE.typedGroupValue();

    /**
     * Subselect reading the customs declaration number of the incoming invoice item whose id
     * equals the row's documentItemId.
     */
    private final TypedProjection<String> customsDeclarationNumberProjection = new SqlProperty(
        "customsDeclarationNumber",
        "(SELECT customsDeclarationNumber FROM IncomingInvoiceItem ii WHERE ii.id = documentItemId) AS customsDeclarationNumber",
        "documentItemId").typedGroupValue();

    private final TypedProjection<String> transportInvoiceNumberProjection = new SqlProperty(
        "transportInvoiceNumber",
        "(SELECT transportInvoiceNumber FROM IncomingInvoice i WHERE i.id = documentId) AS transportInvoiceNumber",
        "documentId").typedGroupValue();

    /**
     * Natural ordering that puts nulls before any value, used for the nullable key fields.
     */
    private final Ordering<Comparable> ordering = Ordering.<Comparable>natural().nullsFirst();

    public AlcoholIncomeReportBuilder(@NotNull IntervalCriteria<Date> intervalCriteria, @NotNull Set<AlcoholType> alcoholTypes, @NotNull Collection<TransactionType> usedTransactions, @Nullable Collection<Store> stores) {
        super(intervalCriteria, alcoholTypes, usedTransactions, stores);
    }

    @Override
    protected AlcoholIncomeReport buildReport(Collection<AlcoholIncomeReportItem> alcoholIncomeReportItems) {
        return new AlcoholIncomeReport(getStores(), buildItems());
    }

    @Override
    protected AlcoholIncomeReportItem getKey(CriteriaResultProjector projector, CriteriaResult result) {
        return new AlcoholIncomeReportItem(
            projector.getAlcoholClass(result),
            projector.getProducer(result),
            projector.getSupplier(result),
            result.get(dateGroupProjection),
            result.get(transportInvoiceNumberProjection),
            result.get(customsDeclarationNumberProjection),
            projector.getStore(result)
        );
    }

    @Override
    protected AlcoholIncomeReportItem createEmptyItem(AlcoholIncomeReportItem key) {
        return new AlcoholIncomeReportItem(key);
    }

    @Override
    protected void appendItem(AlcoholIncomeReportItem alcoholIncomeReportItem, CriteriaResultProjector resultProjector, CriteriaResult criteriaResult) {
        alcoholIncomeReportItem.addTransactionInfoItem(createTransactionInfoItem(resultProjector, criteriaResult));
    }

    @Override
    protected Comparator<AlcoholIncomeReportItem> itemOrdering() {
        // The alcohol class is compared without a null check; isMatches has already dropped rows
        // without one. Example: two items with the same class code and date, where one transport
        // invoice number is null and the other is "A", put the null one first.
        return (i1, i2) -> {
            int cmp = i1.getAlcoholClass().getCode().compareTo(i2.getAlcoholClass().getCode());
            if (cmp == 0) {
                cmp = ordering.compare(i1.getDate(), i2.getDate());
            }
            if (cmp == 0) {
                cmp = ordering.compare(i1.getTransportInvoiceNumber(), i2.getTransportInvoiceNumber());
            }
            if (cmp == 0) {
                User producer1 = i1.getProducer();
                User producer2 = i2.getProducer();
                cmp = ordering.compare(producer1 != null ? producer1.getName() : null, producer2 != null ? producer2.getName() : null);
            }
            if (cmp == 0) {
                cmp = ordering.compare(i1.getCustomsDeclarationNumber(), i2.getCustomsDeclarationNumber());
            }
            if (cmp == 0) {
                Store store1 = i1.getStore();
                Store store2 = i2.getStore();
                cmp = ordering.compare(store1 != null ? store1.getName() : null, store2 != null ? store2.getName() : null);
            }
            return cmp;
        };
    }

    @Override
    protected CriteriaResultProjector createProjector(AccountingTransaction.PartType partType, AccountingTransaction.PartType otherPartType) {
        // The three extra projections become grouping columns as well as values for getKey, so
        // rows that differ in date, customs declaration or transport invoice number stay separate.
        return new CriteriaResultProjector(partType, otherPartType) {
            @Override
            public ProjectionBuilder createProjectionBuilder() {
                return super.createProjectionBuilder()
                        .append(dateGroupProjection)
                        .append(customsDeclarationNumberProjection)
                        .append(transportInvoiceNumberProjection);
            }
        };
    }
}
