/*
 * Fills AccountingTransaction.documentItemId for transfer (TRNSF) and transformation (TRANS)
 * transactions that lack it. A transaction matches a document item when the document id, product
 * and amount are equal. A set-based first pass handles transactions with exactly one matching
 * item. The second pass gathers every remaining transaction–item candidate pair into itemIds. It
 * then gives each transaction a candidate that no other transaction has taken yet, tracked in
 * processedItemIds, so twin items with equal product and amount go to different transactions.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.ResultSetProcessor;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.upgrade.OldUpgradeScript;
import resto.utils.log4j.RestoLogger;

public class FixTransactionDocumentItemIds extends OldUpgradeScript {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The count(*) = 1 subquery limits this to unambiguous matches; for example, a transfer with
     * two items of the same product and amount 5 gives a count of 2, so it is left for the second
     * pass.
     */
    private static final String INTERNAL_TRANSFER_QUERY =
            "update AccountingTransaction\n" +
                    "set documentItemId = it.id\n" +
                    "from InternalTransferItem it\n" +
                    "where\n" +
                    "AccountingTransaction.documentItemId is null and\n" +
                    "AccountingTransaction.type = 'TRNSF' and\n" +
                    "AccountingTransaction.documentid = it.transfer_id and\n" +
                    "AccountingTransaction.from_product = it.product and\n" +
                    "AccountingTransaction.from_amount = it.amount and\n" +
                    "1 =\n" +
                    "(select count(*) from InternalTransferItem it2 \n" +
                    " where\n" +
                    " AccountingTransaction.documentid = it2.transfer_id and\n" +
                    " AccountingTransaction.from_product = it2.product and\n" +
                    " AccountingTransaction.from_amount = it2.amount\n" +
                    ")";

    /**
     * Same unambiguous-match rule as the transfer update, joining transformation items by
     * document_id.
     */
    private static final String TRANSFORMATION_DOCUMENT_QUERY =
            "update AccountingTransaction\n" +
                    "set documentItemId = it.id\n" +
                    "from TransformationDocumentItem it\n" +
                    "where\n" +
                    "AccountingTransaction.documentItemId is null and\n" +
                    "AccountingTransaction.type = 'TRANS' and\n" +
                    "AccountingTransaction.documentid = it.document_id and\n" +
                    "AccountingTransaction.from_product = it.product and\n" +
                    "AccountingTransaction.from_amount = it.amount and\n" +
                    "1 =\n" +
                    "(select count(*) from TransformationDocumentItem it2 \n" +
                    " where\n" +
                    " AccountingTransaction.documentid = it2.document_id and\n" +
                    " AccountingTransaction.from_product = it2.product and\n" +
                    " AccountingTransaction.from_amount = it2.amount\n" +
                    ")";

    /**
     * Runs after the set-based updates and returns one row per candidate item for each transaction
     * still unlinked, so an ambiguous transaction appears once for every matching item.
     */
    private static final String DUPLICATE_INTERNAL_TRANSFERS_QUERY =
            "select at.id, it.id from\n" +
                    "AccountingTransaction at inner join InternalTransferItem it\n" +
                    "on\n" +
                    "at.documentid = it.transfer_id and\n" +
                    "at.from_product = it.product and\n" +
                    "at.from_amount = it.amount and\n" +
                    "at.type = 'TRNSF'\n" +
                    "where at.documentItemId is null";

    private static final String DUPLICATE_TRANSFORMATION_DOCUMENTS_QUERY =
            "select at.id, it.id from\n" +
                    "AccountingTransaction at inner join TransformationDocumentItem it\n" +
                    "on\n" +
                    "at.documentid = it.document_id and\n" +
                    "at.from_product = it.product and\n" +
                    "at.from_amount = it.amount and\n" +
                    "at.type = 'TRANS'\n" +
                    "where at.documentItemId is null";

    private static final String UPDATE_TRANSACTION_DOCUMENT_ITEM_ID_QUERY =
            "UPDATE AccountingTransaction SET documentItemId = ? WHERE id = ?";

    /**
     * Item ids already handed to some transaction in the loop below, so no item is given twice.
     */
    private Collection<Guid> processedItemIds = new HashSet<>();

    /**
     * Maps a transaction id to its candidate item ids; HashMultimap stores a repeated pair only
     * once.
     */
    private final Multimap<Guid, Guid> itemIds = HashMultimap.create();

    @Override
    public void beforeLoadEntites() throws Exception {
        // The unambiguous updates must run first, so that the candidate queries only see the
        // transactions these updates left null.
        DBUtil.execute(HibernateSession.getJDBCConnection(), INTERNAL_TRANSFER_QUERY);
        DBUtil.execute(HibernateSession.getJDBCConnection(), TRANSFORMATION_DOCUMENT_QUERY);

        // One processor is shared by both candidate queries, and both append into itemIds; an
        // SQLException is rethrown through RestoException.rethrow.
        ResultSetProcessor processor = resultSet1 -> {
            try {
                while (resultSet1.next()) {
                    Guid transactionId = Guid.fromByteArray(resultSet1.getBytes(1));
                    Guid itemId = Guid.fromByteArray(resultSet1.getBytes(2));
                    itemIds.put(transactionId, itemId);
                }
            } catch (SQLException e) {
                throw RestoException.rethrow(e);
            }
        };

        DBUtil.executeQuery(HibernateSession.getJDBCConnection(), DUPLICATE_INTERNAL_TRANSFERS_QUERY, processor);
        DBUtil.executeQuery(HibernateSession.getJDBCConnection(), DUPLICATE_TRANSFORMATION_DOCUMENTS_QUERY, processor);

        for (Map.Entry<Guid, Collection<Guid>> entry : itemIds.asMap().entrySet()) {
            Guid itemIdForUpdate = null;
            // Keeps the last candidate not yet taken, in the set's iteration order; with T1 and T2
            // both matching {I1, I2}, the first transaction visited takes one item and the other
            // takes the remaining one.
            for (Guid itemId : entry.getValue()) {
                if (processedItemIds.contains(itemId)) {
                    continue;
                }
                itemIdForUpdate = itemId;
            }
            // When every candidate is already taken, the transaction stays null and only a warning
            // is logged; for example, three transactions sharing two twin items leave one
            // transaction unlinked.
            if (itemIdForUpdate == null) {
                LOG.warn.format("Cannot find item id for transaction with id = %s", entry.getKey());
                continue;
            }
            // The item is marked as taken before the update so that later transactions skip it.
            processedItemIds.add(itemIdForUpdate);
            HibernateUtil.executeUpdate(new QueryBuilder(UPDATE_TRANSACTION_DOCUMENT_ITEM_ID_QUERY, itemIdForUpdate, entry.getKey()));
        }

    }

    @NotNull
    @Override
    public String getId() {
        return "FixTransactionDocumentItemIds";
    }

}
