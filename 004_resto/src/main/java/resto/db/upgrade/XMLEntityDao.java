/*
 * Reads and writes rows of the `entity` table (id, type, xml, revision, deleted, lastModifyNode)
 * over one JDBC connection and wraps each row as an XMLEntity. Every read goes through
 * fetchRecords, which builds a SELECT from a caller's where clause. load, tryLoad, iterateAll,
 * loadAll and the singleton lookups differ only in that clause and in how they treat a missing or
 * surplus row. save, update and delete stamp the DAO's transaction revision onto the entity, and a
 * revision of 0 marks the DAO read-only so those calls refuse to run. Per-type counts of inserts,
 * changed-XML updates and unchanged-XML bumps build up across calls until
 * logAndResetChangesStatistics reports and clears them, once per upgrade script.
 */
package resto.db.upgrade;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.db.DBUtil;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.LoggingMultiMap;
import resto.utils.log4j.RestoLogger;
import resto.utils.log4j.RestoLoggerForLevel;

public class XMLEntityDao {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Per-type threshold for log noise: once the count returned by a counter's put for a type
     * exceeds 20, further messages for that type go to trace instead of debug, so the 21st insert
     * of one type logs at trace.
     */
    private static final int MAX_SPAM_COUNT = 20;

    private final Connection connection;
    private final int transactionRevision;

    /**
     * Counters keyed by entity type that collect entity GUIDs; each put returns a count that is
     * compared with MAX_SPAM_COUNT.
     */
    private final LoggingMultiMap<String, Guid> countCreate = new LoggingMultiMap<>();
    private final LoggingMultiMap<String, Guid> countUpdate = new LoggingMultiMap<>();
    private final LoggingMultiMap<String, Guid> countBump = new LoggingMultiMap<>();

    /**
     * Use this constructor for writes; transactionRevision is written into every saved or updated
     * row and must be nonzero.
     */
    public XMLEntityDao(Connection connection, int transactionRevision) {
        this.connection = connection;
        this.transactionRevision = transactionRevision;
    }

    public XMLEntityDao(Connection connection) {
        // read-only mode
        this.connection = connection;
        // Zero is the marker that verifyReadOnlyMode checks, so save, update, delete and
        // deleteIfExists throw on this instance.
        this.transactionRevision = 0;
    }

    public int getTransactionRevision() {
        return transactionRevision;
    }

    /**
     * Logs only the non-empty counters but always clears all three afterwards, so the next
     * script's statistics start from zero; scriptId only labels the messages.
     */
    public void logAndResetChangesStatistics(@NotNull String scriptId) {
        if (!countCreate.getMap().isEmpty()) {
            LOG.debug.format("Upgrade script '%s' will create in revision %d: %s",
                    scriptId, transactionRevision, EntityUtil.formatEntitiesCounts(countCreate.getMap()));
        }
        if (!countUpdate.getMap().isEmpty()) {
            LOG.debug.format("Upgrade script '%s' will update in revision %d: %s",
                    scriptId, transactionRevision, EntityUtil.formatEntitiesCounts(countUpdate.getMap()));
        }
        if (!countBump.getMap().isEmpty()) {
            LOG.debug.format("Upgrade script '%s' will bump in revision %d: %s",
                    scriptId, transactionRevision, EntityUtil.formatEntitiesCounts(countBump.getMap()));
        }
        countCreate.getMap().clear();
        countUpdate.getMap().clear();
        countBump.getMap().clear();
    }

    /**
     * Fetches entity by given ID and asserts it has given type value. If no entity is found with given ID, throws
     * {@code IllegalArgumentException}. If, however, entity is found with given ID, but has different type value than
     * {@code recordClassName} parameter, throws {@code IllegalArgumentException}.
     */
    @NotNull
    public XMLEntity load(@NotNull String recordClassName, @NotNull Guid id) {
        XMLEntity entity = tryLoad(recordClassName, id);
        if (entity == null) throw Exceptions.illegalArgument("Entity with given id not found: %s", id);
        return entity;
    }

    @NotNull
    public XMLEntity load(@NotNull Guid id) {
        XMLEntity entity = tryLoad(id);
        if (entity == null) throw Exceptions.illegalArgument("Entity with given id not found: %s", id);
        return entity;
    }

    @Nullable
    public XMLEntity tryLoad(@NotNull String recordClassName, @NotNull Guid id) {
        XMLEntity xmlEntity = tryLoad(id);
        if (xmlEntity == null) return null;
        if (!recordClassName.equals(xmlEntity.getConcreteClassName())) {
            throw Exceptions.illegalArgument("Invalid type for entity %s. Expected: %s, actual: %s",
                    id, recordClassName, xmlEntity.getConcreteClassName());
        }
        return xmlEntity;
    }

    @Nullable
    public XMLEntity tryLoad(@NotNull Guid id) {
        // No deleted filter is applied, so soft-deleted rows load like any other.
        EntityRecord entityRecord = fetchRecord(id);
        return entityRecord == null ? null : XMLEntity.fromRecord(entityRecord);
    }

    @Nullable
    private EntityRecord fetchRecord(@NotNull Guid id) {
        // If several rows matched the id, the first one returned by the query is used.
        List<EntityRecord> entityRecords = fetchRecords(new QueryBuilder("id = ?", id));
        return entityRecords.isEmpty() ? null : entityRecords.get(0);
    }

    private List<EntityRecord> fetchRecords(QueryBuilder whereClause) {

        // whereClause is appended right after "WHERE ", so callers must pass a complete condition.
        // The column order here fixes the 1-based indexes read below.
        QueryBuilder query = new QueryBuilder(
                "SELECT id, type, xml, revision, deleted, lastModifyNode FROM entity WHERE ");
        query.append(whereClause);

        if (LOG.isTraceEnabled()) {
            LOG.trace(query);
        }

        final List<EntityRecord> records = Lists.newArrayList();
        // The callback consumes the whole result set inside executeQuery and fills the list, so
        // every matching row is held in memory before the method returns.
        query.executeQuery(connection, resultSet -> {
            while (resultSet.next()) {
                Guid id = DBUtil.getGuid(resultSet, 1, connection);
                String type = resultSet.getString(2);
                String xml = resultSet.getString(3);
                int revision = resultSet.getInt(4);
                boolean deleted = resultSet.getBoolean(5);
                Guid lastModifyNode = DBUtil.getGuid(resultSet, 6, connection);
                // revision and deleted are primitives, so an SQL NULL there reads as 0 or false,
                // and lastModifyNode may be null. Only id, type and xml are required; the error
                // reports the XML's length rather than its text.
                if (id == null || type == null || xml == null) {
                    throw RestoException.format(
                            "Required field is null (id, type, xml): %s[%s],r%d {xml.length=%d}",
                            type, id, revision, xml == null ? 0 : xml.length());
                }
                EntityRecord entityRecord = new EntityRecord(id, type, xml, revision, deleted);
                entityRecord.setLastModifyNode(lastModifyNode);
                records.add(entityRecord);
            }
        });
        return records;
    }

    @NotNull
    public Iterable<XMLEntity> iterateAll() {
        // "0 = 0" is an always-true condition, needed because fetchRecords always adds WHERE, so
        // deleted rows are included. Iterables.transform is a lazy view: fromRecord runs again on
        // every traversal.
        List<EntityRecord> entitiesList = fetchRecords(new QueryBuilder("0 = 0"));
        return Iterables.transform(entitiesList, XMLEntity::fromRecord);
    }

    @NotNull
    public Iterable<XMLEntity> iterateAll(
            @NonNls @NotNull String concreteClassName, @NonNls @NotNull String... concreteClassNames) {
        // Joining the required first name with the varargs guarantees at least one type reaches
        // the IN clause.
        return iterateAll(CollectionsUtil.concat(concreteClassName, concreteClassNames));
    }

    @NotNull
    public Iterable<XMLEntity> iterateAll(@NotNull Iterable<String> concreteClassNames) {
        QueryBuilder builder = new QueryBuilder("type IN ?", Lists.newArrayList(concreteClassNames));
        return Iterables.transform(fetchRecords(builder), XMLEntity::fromRecord);
    }

    public List<XMLEntity> loadAll(
            @NonNls @NotNull String concreteClassName, @NonNls @NotNull String... concreteClassNames) {
        return loadAll(CollectionsUtil.concat(concreteClassName, concreteClassNames));
    }

    /**
     * Does not return deleted entities of given type(s).
     */
    public List<XMLEntity> loadAllNotDeleted(
            @NonNls @NotNull String concreteClassName, @NonNls @NotNull String... concreteClassNames) {
        return loadAllNotDeleted(CollectionsUtil.concat(concreteClassName, concreteClassNames));
    }

    public List<XMLEntity> loadAll(@NotNull Iterable<String> concreteClassNames) {
        QueryBuilder builder = new QueryBuilder("type IN ?", Lists.newArrayList(concreteClassNames));
        return loadAllImpl(builder);
    }

    /**
     * Does not return deleted entities of given type(s).
     */
    public List<XMLEntity> loadAllNotDeleted(@NotNull Iterable<String> concreteClassNames) {
        // Parameters follow placeholder order: false for the deleted flag, then the list of type
        // names.
        QueryBuilder builder = new QueryBuilder("deleted = ? AND type IN ?",
                false, Lists.newArrayList(concreteClassNames));
        return loadAllImpl(builder);
    }

    public List<XMLEntity> loadAllDeleted() {
        QueryBuilder builder = new QueryBuilder("deleted = ?", true);
        return loadAllImpl(builder);
    }

    @NotNull
    private List<XMLEntity> loadAllImpl(@NotNull QueryBuilder whereClause) {
        List<EntityRecord> entityRecords = fetchRecords(whereClause);
        List<XMLEntity> entities = Lists.newArrayList();
        for (EntityRecord entityRecord : entityRecords) {
            XMLEntity xmlEntity = XMLEntity.fromRecord(entityRecord);
            entities.add(xmlEntity);
        }
        return entities;
    }

    /**
     * @param concreteClassName  type of singleton to load
     * @return singleton, if exists
     * @throws java.lang.IllegalStateException if no singletons of given type are found in DB
     */
    @NotNull
    public XMLEntity loadSingleton(@NonNls String concreteClassName) {
        // Deleted rows are ignored. Zero live rows throws here, and more than one live row throws
        // inside tryLoadSingleton.
        XMLEntity entity = tryLoadSingleton(concreteClassName);
        if (entity == null) throw Exceptions.illegalState("No singletons of type %s (%s)", concreteClassName, concreteClassName);
        return entity;
    }

    @Nullable
    public XMLEntity tryLoadSingleton(@NonNls String concreteClassName) {
        List<XMLEntity> entities = loadAllNotDeleted(concreteClassName);
        // For example, two live rows of the type throw IllegalStateException, while one deleted
        // row plus one live row returns the live one.
        if (entities.size() > 1) throw Exceptions.illegalState("Too many singletons of type %s", concreteClassName);
        return entities.isEmpty() ? null : entities.get(0);
    }

    private static String formatRecord(EntityRecord record) {
        return String.format("%s[%s]0,r%s", record.getType(), record.getId(), record.getRevision());
    }

    public void save(XMLEntity entity) {
        // This check comes before any change to the entity, so a read-only DAO leaves the caller's
        // object untouched.
        verifyReadOnlyMode(entity);

        // The created date and the revision are both set before getRecord is read, so the inserted
        // XML and revision column reflect them.
        entity.getOrCreateProperty("created", p -> p.setDateValue(new Date()));

        entity.setRevision(transactionRevision);
        EntityRecord record = entity.getRecord();
        int count = countCreate.put(record.getType(), record.getId());
        RestoLoggerForLevel logLevel = count <= MAX_SPAM_COUNT ? LOG.debug : LOG.trace;
        logLevel.format("Saving new entity: %s%n%s", formatRecord(record), record.getXml());
        Guid id = record.getId();
        // A duplicate id only logs a warning; the INSERT still runs, so any rejection comes from
        // the database.
        EntityRecord existing = fetchRecord(id);
        if (existing != null) {
            LOG.warn.format("Entity have same id: %s%n%s", formatRecord(record), record.getXml());
        }
        new QueryBuilder(
                "INSERT INTO entity (id, xml, type, revision, lastModifyNode, deleted) VALUES (?, ?, ?, ?, ?, ?)",
                record.getId(), record.getXml(), record.getType(), record.getRevision(), record.getLastModifyNode(),
                record.isDeleted()).execute(connection);
    }

    public void update(XMLEntity entity) {
        verifyReadOnlyMode(entity);

        // Overwrites the entity's revision with this transaction's; calling updateWithSameRevision
        // directly keeps whatever revision the entity already holds.
        entity.setRevision(transactionRevision);
        updateWithSameRevision(entity);
    }

    public void updateAll(Collection<XMLEntity> entities) {
        for (XMLEntity entity : entities) {
            update(entity);
        }
    }

    /**
     * Comparing the stored XML with the new XML only decides whether the change is counted and
     * logged as a bump or an update. The UPDATE runs in both cases, and a missing row is warned
     * about here and then fails on rowsAffected.
     */
    public void updateWithSameRevision(XMLEntity entity) {
        EntityRecord record = entity.getRecord();
        Guid id = record.getId();
        EntityRecord existing = fetchRecord(id);
        if (existing != null) {
            if (Objects.equals(existing.getXml(), record.getXml())) {  // same XML - bump
                int count = countBump.put(record.getType(), record.getId());
                RestoLoggerForLevel logLevel = count <= MAX_SPAM_COUNT ? LOG.debug : LOG.trace;
                logLevel.format("Updating entity %s (xml not changed)", formatRecord(record));
            } else {  // different XML - update
                int count = countUpdate.put(record.getType(), record.getId());
                RestoLoggerForLevel logLevel = count <= MAX_SPAM_COUNT ? LOG.debug : LOG.trace;
                logLevel.format("Updating entity %s:%n%s%n%s", formatRecord(record), existing.getXml(), record.getXml());
            }
        } else {
            LOG.warn.format("Cannot update %s:%n%s", formatRecord(record), record.getXml());
        }

        // Rewrites every column except id, including type and the deleted flag, matched by id.
        int rowsAffected = new QueryBuilder(
                "UPDATE entity SET xml = ?, type = ?, revision = ?, lastModifyNode = ?, deleted = ? WHERE id = ?",
                record.getXml(), record.getType(), record.getRevision(), record.getLastModifyNode(),
                record.isDeleted(), record.getId()).executeUpdate(connection);

        // Zero affected rows means no row has this id, which turns the earlier "Cannot update"
        // warning into an IllegalStateException.
        if (rowsAffected != 1) {
            throw Exceptions.illegalState("Entity with given id does not exist: %s (type: %s)", id, record.getType());
        }
    }

    /**
     * This private overload differs from the public update(XMLEntity) only by parameter type. It
     * logs the SQL at debug and returns the affected-row count.
     */
    private int update(QueryBuilder builder) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(builder.toString());
        }
        return builder.executeUpdate(connection);
    }

    private void verifyReadOnlyMode(XMLEntity entity) {
        // Any DAO built with revision 0, whether through the one-argument constructor or by
        // passing 0 explicitly, is read-only.
        if (transactionRevision == 0) {
            throw Exceptions.illegalState("DAO configured as read only, but is perfomed attempt to modify %s", entity);
        }
    }

    public void saveOrUpdate(XMLEntity entity) {
        // Existence is checked by id alone, regardless of type or deleted flag, so a soft-deleted
        // row counts as existing and gets updated rather than inserted.
        if (fetchRecord(entity.getId()) == null) {
            save(entity);
        } else {
            update(entity);
        }
    }

    public void delete(XMLEntity entity) {
        // delete turns the false result of deleteIfExists into an IllegalStateException.
        boolean success = deleteIfExists(entity);
        if (!success) throw Exceptions.illegalState("entity %s with given id does not exist", entity);
    }

    public boolean deleteIfExists(XMLEntity entity) {
        verifyReadOnlyMode(entity);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(
                    "Deleting entity %s:%n%s", formatRecord(entity.getRecord()), entity.getRecord().getXml()));
        }
        // This physically removes the row rather than setting the deleted flag; a result of 0 rows
        // yields false.
        int i = update(new QueryBuilder("DELETE FROM entity WHERE id = ?", entity.getId()));
        return i == 1;
    }

    /**
     * Loads entity record referenced by the value of a given field. If field is not set or is null, or references
     * non-existing record, method will throw an exception.
     */
    @NotNull
    public XMLEntity getXMLEntityProperty(@NotNull XMLValue value, @NonNls @NotNull String name) {
        XMLEntity entity = tryGetXMLEntityProperty(value, name);
        if (entity == null) throw Exceptions.illegalState("Property not found or is null: %s", name);
        return entity;
    }

    /**
     * Reads entity record referenced by the value of a given field. If field is not set or is null, method will
     * return null; if it references non-existing record, method will throw an exception.
     */
    @Nullable
    public XMLEntity tryGetXMLEntityProperty(@NotNull XMLValue value, @NonNls @NotNull String name) {
        // A missing field or one holding null returns null. Otherwise the GUID goes to load(guid),
        // which throws IllegalArgumentException when no row exists; the target's type is not
        // checked, and deleted rows are returned.
        XMLValue field = value.tryGetProperty(name);
        if (field != null && !field.isNull()) {
            Guid guid = field.getGuidValue();
            return load(guid);
        } else {
            return null;
        }
    }
}
