/*
 * Builds the alcohol return report by turning each query row into a key made of alcohol class,
 * producer, supplier, date, store and two document numbers, then adding that row's transaction
 * info to the matching item. Two extra SQL subquery columns are added through the projector made
 * in createProjector, and getKey reads those same columns back, so the two must stay paired. Key
 * equality ignores the transaction list, so rows with the same key values yield equal keys.
 * Sorting and final assembly are handed to the base class through itemOrdering and buildReport.
 */
package resto.back.reports.alcohol;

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
import resto.index.IntervalCriteria;
import resto.utils.Named;

/**
 * Сборщик отчёта по расходу алкогольной продукции.
 */
public class AlcoholReturnReportBuilder
        extends AbstractAlcoholReportBuilder<AlcoholReturnReport, AlcoholReturnReportItem, AlcoholReturnReportItem> {

    /**
     * Looks up the customs declaration number in ReturnedInvoiceItem by the row's documentItemId;
     * a scalar subquery with no matching row yields NULL, which the item accepts as a nullable
     * value.
     */
    private final TypedProjection<String> customsDeclarationNumberProjection = new SqlProperty(
            "customsDeclarationNumber",
            "(SELECT customsDeclarationNumber FROM ReturnedInvoiceItem rii WHERE rii.id = documentItemId) AS customsDeclarationNumber",
            "documentItemId"
    ).typedGroupValue();

    /**
     * Follows the returned invoice to its incoming invoice and takes that invoice's
     * transportInvoiceNumber; because of the inner join, a return with no linked incoming invoice
     * yields NULL.
     */
    private final TypedProjection<String> transportInvoiceNumberProjection = new SqlProperty(
            "transportInvoiceNumber",
            "(SELECT transportInvoiceNumber FROM ReturnedInvoice" +
                    " JOIN IncomingInvoice on IncomingInvoice.id = ReturnedInvoice.incomingInvoiceId" +
                    " WHERE ReturnedInvoice.id = documentId) AS transportInvoiceNumber",
            "documentId"
    ).typedGroupValue();

    public AlcoholReturnReportBuilder(
            @NotNull IntervalCriteria<Date> dateIntervalCriteria,
            @NotNull Set<AlcoholType> alcoholTypes,
            @NotNull Collection<TransactionType> usedTransactions,
            @Nullable Collection<Store> stores
    ) {
        super(dateIntervalCriteria, alcoholTypes, usedTransactions, stores);
    }

    @Override
    protected AlcoholReturnReport buildReport(
            Collection<AlcoholReturnReportItem> items) {
        // Passes the builder's store filter together with the collected items.
        return new AlcoholReturnReport(getStores(), items);
    }

    @Override
    protected AlcoholReturnReportItem getKey(
            CriteriaResultProjector resultProjector,
            CriteriaResult criteriaResult
    ) {
        // Both document numbers are part of the key, so two returns of the same product from one
        // supplier on one date still form separate items if their invoice or declaration numbers
        // differ.
        return new AlcoholReturnReportItem(
                resultProjector.getAlcoholClass(criteriaResult),
                resultProjector.getProducer(criteriaResult),
                resultProjector.getSupplier(criteriaResult),
                resultProjector.getDate(criteriaResult),
                resultProjector.getStore(criteriaResult),
                criteriaResult.get(transportInvoiceNumberProjection),
                criteriaResult.get(customsDeclarationNumberProjection));
    }

    @Override
    protected AlcoholReturnReportItem createEmptyItem(AlcoholReturnReportItem key) {
        // Rebuilds an item from the key's fields. The result equals the key, because equality
        // ignores the transaction list, but it starts with its own empty list.
        return new AlcoholReturnReportItem(
                key.getAlcoholClass(),
                key.getProducer(),
                key.getSupplier(),
                key.getReturnDate(),
                key.getStore(),
                key.getTransportInvoiceNumber(),
                key.getCustomsDeclarationNumber());
    }

    @Override
    protected Comparator<AlcoholReturnReportItem> itemOrdering() {
        // Orders by alcohol class, then producer, then store; items that differ only in supplier,
        // date or document numbers compare as equal here.
        return Comparator.comparing(AlcoholReturnReportItem::getAlcoholClass, Named.COMPARATOR)
                .thenComparing(AlcoholReturnReportItem::getProducer, Named.COMPARATOR)
                .thenComparing(AlcoholReturnReportItem::getStore, Named.COMPARATOR);
    }

    @Override
    protected void appendItem(
            AlcoholReturnReportItem item,
            CriteriaResultProjector resultProjector,
            CriteriaResult criteriaResult
    ) {
        // Each call adds exactly one transaction info entry built from the current row.
        item.addTransactionInfoItem(createTransactionInfoItem(resultProjector, criteriaResult));
    }

    @Override
    protected CriteriaResultProjector createProjector(AccountingTransaction.PartType partType,
            AccountingTransaction.PartType otherPartType) {
        return new CriteriaResultProjector(partType, otherPartType) {
            @Override
            public ProjectionBuilder createProjectionBuilder() {
                // Adds the two subquery columns to the default projection; getKey reads them with
                // criteriaResult.get, so a projector built without them would not carry these
                // values.
                return super.createProjectionBuilder()
                        .append(customsDeclarationNumberProjection)
                        .append(transportInvoiceNumberProjection);
            }
        };
    }
}
