/*
 * Rebuilds missing write-off documents for ProductWriteoffEvent rows of type WROFF whose
 * writeoffDocumentId matches no WriteoffDocument row. Null types and null document numbers are
 * filled in first, so those events are caught by the orphan select. For each orphan event the
 * result-set callback inserts a WriteoffDocument (once per distinct missing id) and a new
 * WriteoffDocumentItem. It then points the event and its AccountingTransaction rows at that item.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class FixOrphanProductWriteoffEvents extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        // Events with a null type become WROFF here, so the orphan select below also covers them.
        executeUpdate(new QueryBuilder("update ProductWriteoffEvent set type='WROFF' where type is null"));
        // Gives every orphan a non-null number, since that number is copied into the
        // documentnumber column of the document created for it.
        executeUpdate(new QueryBuilder("update ProductWriteoffEvent set writeoffDocumentNumber='0' where writeoffDocumentNumber is null"));

        // The not-exists subquery keeps only events whose writeoffDocumentId has no matching
        // WriteoffDocument row.
        new QueryBuilder("select id, date, product, amount, storeFrom, accountTo, session_id, " +
                "writeoffDocumentId, writeoffDocumentNumber\n" +
                "from ProductWriteoffEvent where type='WROFF' and not exists " +
                "(select * from WriteoffDocument wd where wd.id=writeoffDocumentId)").executeQuery(
                HibernateSession.getJDBCConnection(),
                resultSet -> {
                    // Holds the document ids inserted during this pass; for example, three orphan
                    // events sharing id X produce one document X holding three items.
                    Set<Guid> insertedDocuments = Sets.newHashSet();
                    while (resultSet.next()) {
                        Guid eventId = getGuid(resultSet, "id");
                        java.sql.Date date = resultSet.getDate("date");
                        Guid productId = getGuid(resultSet, "product");
                        BigDecimal amount = resultSet.getBigDecimal("amount");
                        Guid storeFrom = getGuid(resultSet, "storeFrom");
                        Guid accountTo = getGuid(resultSet, "accountTo");
                        Guid sessionId = getGuid(resultSet, "session_id");
                        Guid writeoffDocumentId = getGuid(resultSet, "writeoffDocumentId");
                        String writeoffDocumentNumber = resultSet.getString("writeoffDocumentNumber");

                        // один документ списания на каждый отсутствующий writeoffDocumentId
                        if (insertedDocuments.add(writeoffDocumentId)) {
                            // The same timestamp is used for both datemodified and datecreated.
                            java.util.Date now = new java.util.Date();
                            // The document reuses the missing id, takes dateincoming from the
                            // event date, and takes store from storeFrom; status and editable are
                            // 1, and sessionId fills both session_id and sessionId.
                            executeUpdate(new QueryBuilder(
                                    "INSERT INTO [WriteoffDocument]\n" +
                                            "           ([id]\n" +
                                            "           ,[dateincoming]\n" +
                                            "           ,[status]\n" +
                                            "           ,[documentnumber]\n" +
                                            "           ,[datemodified]\n" +
                                            "           ,[datecreated]\n" +
                                            "           ,[store]\n" +
                                            "           ,[accountto]\n" +
                                            "           ,[session_id]\n" +
                                            "           ,[revision]\n" +
                                            "           ,[editable]\n" +
                                            "           ,[sessionId])\n" +
                                            "     VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                    writeoffDocumentId, date, 1, writeoffDocumentNumber,
                                    now, now, storeFrom, accountTo, sessionId, getRevision(), 1, sessionId));
                        }

                        // Each event gets its own fresh item id even when events share a document,
                        // and every item is written with num 1.
                        Guid itemId = Guid.next();
                        executeUpdate(new QueryBuilder("INSERT INTO [WriteoffDocumentItem]\n" +
                                "           ([id]\n" +
                                "           ,[product]\n" +
                                "           ,[num]\n" +
                                "           ,[amount]\n" +
                                "           ,[amountunit]\n" +
                                "           ,[writeoffdocument_id]\n" +
                                "           ,[containerId])" +
                                "     VALUES (?, ?, ?, ?, ?, ?, ?)",
                                itemId, productId, 1, amount, null, writeoffDocumentId, null));

                        // Links the event to its new item.
                        executeUpdate(new QueryBuilder("update ProductWriteoffEvent set documentItemId=? where id=?",
                                itemId, eventId));
                        // AccountingTransaction rows whose writeoff_id is this event get the same
                        // item id as the event.
                        executeUpdate(new QueryBuilder("update AccountingTransaction set documentItemId=? where writeoff_id=?",
                                itemId, eventId));
                    }
                });
    }

    /**
     * Reads the column's raw bytes and turns them into a Guid.
     */
    private static Guid getGuid(ResultSet resultSet, String columnLabel) throws SQLException {
        return Guid.fromByteArray(resultSet.getBytes(columnLabel));
    }

    @NotNull
    @Override
    public String getId() {
        return "FixOrphanProductWriteoffEvents";
    }
}
