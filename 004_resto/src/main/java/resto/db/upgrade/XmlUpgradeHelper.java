package resto.db.upgrade;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.dom4j.Document;
import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.utils.XmlUtil;

/**
 * Changes the stored XML of entities over the JDBC connection of the current Hibernate session,
 * for upgrade scripts that run before the entities are loaded. Only the XML of a row changes.
 */
public final class XmlUpgradeHelper {

    private XmlUpgradeHelper() {
    }

    /**
     * Passes each record of the entity class to the upgrade, which returns the new XML of the
     * record, or null to leave it as it is.
     */
    public static void upgradeEntitiesXml(@NotNull Class<?> entityClass, @NotNull Function<EntityRecord, String> upgrade) {
        upgradeEntitiesXml(EntityRecord.getTypeName(entityClass), upgrade);
    }

    /**
     * Overload by type name. A null from the upgrade leaves the row as it is. All records of the
     * type are read before the first write, so the rows the loop updates are never read again.
     */
    public static void upgradeEntitiesXml(@NotNull String typeName, @NotNull Function<EntityRecord, String> upgrade) {
        for (EntityRecord record : loadRecords(Collections.singleton(typeName))) {
            String newXml = upgrade.apply(record);
            if (newXml != null) {
                updateXml(record.getId(), newXml);
            }
        }
    }

    /**
     * Passes each record of the types to the processor; the records whose XML it changed
     * ({@link EntityRecord#setXml}) are written back.
     */
    public static void loadEntitiesXml(@NotNull Collection<String> typeNames, @NotNull Consumer<EntityRecord> processor) {
        for (EntityRecord record : loadRecords(typeNames)) {
            String xml = record.getXml();
            processor.accept(record);
            // The XML is taken before the processor runs and compared as text. A processor that
            // sets the same text writes nothing.
            if (!xml.equals(record.getXml())) {
                updateXml(record.getId(), record.getXml());
            }
        }
    }

    /**
     * Writes the document as the XML of the entity.
     */
    public static void updateEntityXmlByDocument(@NotNull Guid id, @NotNull Document document) {
        updateXml(id, XmlUtil.asXmlConverter(document, false));
    }

    @NotNull
    private static List<EntityRecord> loadRecords(@NotNull Collection<String> typeNames) {
        Connection connection = HibernateSession.getJDBCConnection();
        List<EntityRecord> records = new ArrayList<>();
        for (String typeName : typeNames) {
            // This runs one query per type name and collects every row into memory before any
            // write. Deleted rows are included, with their deleted flag.
            DBUtil.prepareAndExecuteQuery(connection, "SELECT id, xml, revision, deleted FROM entity WHERE type = ?", resultSet -> {
                while (resultSet.next()) {
                    records.add(new EntityRecord(DBUtil.getGuid(resultSet, 1, connection), typeName,
                            resultSet.getString(2), resultSet.getInt(3), resultSet.getBoolean(4)));
                }
            }, typeName);
        }
        return records;
    }

    private static void updateXml(@NotNull Guid id, @NotNull String xml) {
        // Only the xml column is written; the revision and deleted flag stay as they are.
        DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(), "UPDATE entity SET xml = ? WHERE id = ?", xml, id);
    }
}
