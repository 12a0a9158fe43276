/*
 * Turns accounting transactions into alcohol turnover journal rows by extending the turnover
 * report builder. createProjector yields a JournalResultProjector for a pair of part types. That
 * projector projects AccountingTransaction columns plus raw SQL subqueries for the container,
 * producer, transport invoice number and invoice supplier. createTransactionInfoItem reads one
 * CriteriaResult back through the same projector into an AlcoholTransactionJournalItem, loading
 * the invoice supplier through the EntityManager when its id is present.
 */
package resto.back.reports.alcohol;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.alcohol.AlcoholType;
import resto.core.RestoServiceLocator;
import resto.db.DbSqlFunctions;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.SqlProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.math.Decimal;

public class AlcoholTurnoverJournalReportBuilder extends AlcoholTurnoverReportBuilder {

    public AlcoholTurnoverJournalReportBuilder(@NotNull IntervalCriteria<Date> intervalCriteria,
                                               @NotNull Set<AlcoholType> alcoholTypes,
                                               @NotNull Collection<TransactionType> usedTransactions,
                                               @Nullable Collection<Store> stores
    ) {
        super(intervalCriteria, alcoholTypes, usedTransactions, stores);
    }

    /**
     * fromPartType becomes the side whose store, product, amount and supplier are read, and
     * toPartType the side whose account is read. Returning this subtype is what lets the cast in
     * createTransactionInfoItem succeed.
     */
    @Override
    protected JournalResultProjector createProjector(AccountingTransaction.PartType fromPartType, AccountingTransaction.PartType toPartType) {
        return new JournalResultProjector(fromPartType, toPartType);
    }

    @Override
    protected AlcoholTransactionJournalItem createTransactionInfoItem(CriteriaResultProjector resultProjector, CriteriaResult criteriaResult) {
        // Expects a projector made by createProjector above, because it is later cast to
        // JournalResultProjector; any other CriteriaResultProjector fails with ClassCastException.
        var transactionType = resultProjector.getTransactionType(criteriaResult);
        var partType = resultProjector.getPartType();
        // The debit is the part type's debit sum of the projected amount, and the credit is its
        // exact negation, so the two always sum to zero. For example, a debit sum of 3 gives debit
        // 3 and credit -3.
        var debitAmount = Decimal.valueOf(partType.getDebetSum(resultProjector.getAmount(criteriaResult).toBigDecimal()));
        var creditAmount = debitAmount.negate();
        var supplier = resultProjector.getSupplier(criteriaResult);
        var journalResultProjector = (JournalResultProjector) resultProjector;
        var date = journalResultProjector.getDate(criteriaResult);
        var product = journalResultProjector.getProduct(criteriaResult);
        var containerId = journalResultProjector.getContainerId(criteriaResult);
        var transportInvoiceNumber = journalResultProjector.getTransportInvoiceNumber(criteriaResult);
        var documentId = journalResultProjector.getDocumentId(criteriaResult);
        var account = journalResultProjector.getAccount(criteriaResult);

        // The invoice supplier arrives as a string id from a raw SQL column. The User is loaded
        // through the EntityManager only when that id is present; otherwise the item gets null.
        var invoiceSupplierId = journalResultProjector.getSupplierInvoice(criteriaResult);
        var invoiceSupplier = invoiceSupplierId != null ? RestoServiceLocator.get(EntityManager.class).get(User.class,
                journalResultProjector.getSupplierInvoice(criteriaResult)) : null;

        return new AlcoholTransactionJournalItem(transactionType, supplier, debitAmount, creditAmount, date, product, containerId, transportInvoiceNumber,
                documentId, account, invoiceSupplier
        );
    }

    /**
     * Assigns the inherited projection fields in its constructor and adds six of its own. The same
     * projection objects are used both to build the query and to read each row back.
     */
    protected static class JournalResultProjector extends CriteriaResultProjector {

        /**
         * Typed as String because the SQL turns the container id into text; getContainerId parses
         * it back into a Guid.
         */
        private final TypedProjection<String> containerIdProjection;

        private final TypedProjection<Guid> documentIdProjection;

        private final TypedProjection<String> transportInvoiceNumberProjection;

        private final TypedProjection<String> invoiceSupplierProjection;

        private final TypedProjection<Date> dateProjection;

        private final TypedProjection<Account> accountProjection;

        /**
         * Store, product, amount and supplier come from partType, with the supplier taken from its
         * secondary part's counteragent. The account comes from otherPartType, the opposite side
         * of the transaction.
         */
        public JournalResultProjector(AccountingTransaction.PartType partType, AccountingTransaction.PartType otherPartType) {
            this.partType = partType;
            this.otherPartType = otherPartType;
            this.storeProjection = partType.getPartProperty().getAccount().typedValue();
            this.accountProjection = otherPartType.getPartProperty().getAccount().typedValue();
            this.documentIdProjection = AccountingTransaction.DOCUMENT_ID.typedValue();
            this.productProjection = partType.getPartProperty().getProduct().typedValue();
            this.supplierProjection = partType.getSecondaryPartProperty().getCounteragent().typedValue();
            this.amountProjection = partType.getPartProperty().getAmount().typedValue();
            this.transactionTypeProjection = AccountingTransaction.TYPE.typedValue();
            this.dateProjection = AccountingTransaction.DATE.typedValue();

            // MAX over the union reduces to one container id taken from either an incoming invoice
            // item or a dType 'SECOND' incoming inventory item matching documentItemId, and yields
            // NULL when none match. The id is turned into text first through
            // DbSqlFunctions.typeToString.
            this.containerIdProjection = new SqlProperty("containerId", "\n" +
                    "(SELECT MAX(" + DbSqlFunctions.typeToString("a.containerId") + ")                                        \n" +
                    "  FROM (SELECT ii.containerId FROM IncomingInvoiceItem ii WHERE ii.id = documentItemId                              \n" +
                    "         UNION ALL                                                                                                  \n" +
                    "         SELECT iinv.containerId FROM IncomingInventoryItem iinv WHERE iinv.id = documentItemId AND dType = 'SECOND'\n" +
                    "        ) a) AS containerId                                                                                         \n"
            ).typedValue();

            // Scalar subquery, so a row whose documentId matches no IncomingInvoice gets NULL.
            this.transportInvoiceNumberProjection = new SqlProperty("transportInvoiceNumber", "(SELECT transportInvoiceNumber FROM IncomingInvoice i WHERE i.id = documentId) AS transportInvoiceNumber").typedValue();
            this.invoiceSupplierProjection = new SqlProperty("invoiceSupplier",
                    INVOICE_SUPPLIER_SQL).typedValue();
            // Union of four correlated producer lookups: an incoming invoice item; a dType
            // 'SECOND' incoming inventory item, only when its from_amount is negative; a returned
            // invoice item; and a transformation document, only when its from_amount is null. When
            // a CASE condition fails, that branch gives NULL.
            this.producerIdProjection = new SqlProperty("producerItemStr", "" +
                    "((SELECT producer FROM IncomingInvoiceItem iii   WHERE iii.id = documentItemId) UNION ALL " +
                    "(SELECT CASE WHEN from_amount < 0 THEN producer ELSE NULL END FROM IncomingInventoryItem iii WHERE iii.id = documentItemId AND dType = 'SECOND') UNION ALL " +
                    "(SELECT producer FROM ReturnedInvoiceItem rii   WHERE rii.id = documentItemId) UNION ALL " +
                    "(SELECT CASE WHEN from_amount IS NULL THEN producer ELSE NULL END FROM TransformationDocument td WHERE td.id = documentId)) AS producerItemStr").typedValue();
        }

        @NotNull
        @Override
        public Decimal getAmount(CriteriaResult criteriaResult) {
            return DecimalUtils.guardNulls(criteriaResult.get(amountProjection));
        }

        @Nullable
        public Guid getContainerId(CriteriaResult criteriaResult) {
            String idStr = criteriaResult.get(containerIdProjection);
            return idStr != null ? Guid.parseUUID(idStr) : null;
        }

        @Nullable
        public Guid getDocumentId(CriteriaResult criteriaResult) {
            return criteriaResult.get(documentIdProjection);
        }

        /**
         * Throws NullPointerException when the row has no date; getProduct below follows the same
         * rule for the product.
         */
        @NotNull
        @Override
        public Date getDate(CriteriaResult criteriaResult) {
            return Objects.requireNonNull(criteriaResult.get(dateProjection));
        }

        @NotNull
        @Override
        public Product getProduct(CriteriaResult criteriaResult) {
            return Objects.requireNonNull(criteriaResult.get(productProjection));
        }

        @Nullable
        public String getTransportInvoiceNumber(CriteriaResult criteriaResult) {
            return criteriaResult.get(transportInvoiceNumberProjection);
        }

        /**
         * Parses the invoiceSupplier column, a string id, into a Guid, and returns null when the
         * column is NULL.
         */
        @Nullable
        public Guid getSupplierInvoice(CriteriaResult criteriaResult) {
            String idStr = criteriaResult.get(invoiceSupplierProjection);
            return idStr != null ? Guid.parseUUID(idStr) : null;
        }

        @Nullable
        public Account getAccount(CriteriaResult criteriaResult) {
            Account account = criteriaResult.get(accountProjection);
            // Only plain Account instances are returned; subclasses are ignored
            return account != null && Account.class.equals(account.getClass()) ? account : null;
        }

        /**
         * Builds a fresh ProjectionBuilder on each call and runs the criteria through it.
         */
        @Override
        public List<CriteriaResult> buildAndList(Criteria criteria) {
            return createProjectionBuilder()
                    .buildAndList(criteria);
        }

        /**
         * Appends every projection read by this class's getters, plus partType's amount sign,
         * which none of the getters here reads.
         */
        @Override
        public ProjectionBuilder createProjectionBuilder() {
            return new ProjectionBuilder()
                    .append(transactionTypeProjection)
                    .append(partType.getPartProperty().getAmountSign().typedValue())
                    .append(storeProjection)
                    .append(accountProjection)
                    .append(documentIdProjection)
                    .append(productProjection)
                    .append(producerIdProjection)
                    .append(supplierProjection)
                    .append(amountProjection)
                    .append(containerIdProjection)
                    .append(dateProjection)
                    .append(transportInvoiceNumberProjection)
                    .append(invoiceSupplierProjection);
        }
    }

    /**
     * Correlated subquery returning the supplier of the IncomingInvoice whose id matches the row's
     * documentId, under the alias invoiceSupplier; it yields NULL when there is no such invoice.
     */
    public static final String INVOICE_SUPPLIER_SQL = "(SELECT supplier FROM IncomingInvoice i WHERE i.id = documentId) AS invoiceSupplier";
}
