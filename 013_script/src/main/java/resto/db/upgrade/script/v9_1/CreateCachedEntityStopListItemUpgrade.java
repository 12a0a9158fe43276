/*
 * Moves the stop-list balances kept in the FrontBalances singleton XML entity into rows of a
 * StopListItem table, then deletes that singleton. Nothing happens when the singleton is absent,
 * and in a chain the singleton is only deleted. Otherwise any existing StopListItem table is first
 * recorded in DeletedEntity and dropped, then recreated. Each commonBalance entry becomes a row
 * with no group, and each entry of every group map in balancesByGroups becomes a row carrying that
 * group's id. Rows are inserted with revisionPart 0, which updateRevisionParts fills in
 * afterwards, and CafeSetup.useStopListForGroup is set from whether group balances were found.
 */
package resto.db.upgrade.script.v9_1;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLValue;
import resto.db.upgrade.helpers.UpgradeRevisionHelper;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

public class CreateCachedEntityStopListItemUpgrade extends UpgradeScript {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public void runUpgradeScript() throws Exception {
        // A null result means there is nothing to migrate, so the script returns before touching
        // the schema.
        XMLEntity frontBalances = getXmlDao().tryLoadSingleton("FrontBalances");
        if (frontBalances == null) {
            return;
        }
        // In a chain no table or rows are created; the singleton is simply removed.
        if (isChain()) {
            getXmlDao().delete(frontBalances);
            return;
        }

        // Old rows are not merged with the migrated ones; they are logged as deleted and the table
        // is dropped, so only FrontBalances data remains afterwards.
        if (DBUtil.tableExists(getConnection(), "StopListItem")) {
            LOG.warn("Table StopListItem already exists while upgrading FrontBalances entity. " +
                    "StopListItem table will be dropped to avoid duplicates. " +
                    "DeletedEntity will be created for each deleted table record.");
            deleteAndDropStopListItems();
        }
        // Checked again after the possible drop, so this is true both when the table never existed
        // and when it was just dropped; column types come from DBUtil for the connection's
        // database.
        if (!DBUtil.tableExists(getConnection(), "StopListItem")) {
            String guidType = DBUtil.getGuidTypeName(getConnection());
            String numericType = DBUtil.getNumericTypeWithPrecision(getConnection());
            String dateTimeType = DBUtil.getDateTimeTypeName(getConnection());
            String longType = DBUtil.getLongType(getConnection());
            // Length 10 is enough for the stopListItemType value written below, "SERVER" (6
            // characters).
            String charType = DBUtil.getCharTypeName(getConnection(), 10);

            DBUtil.createOrAlterTable(getConnection(), "StopListItem",
                    Pair.create("id", guidType + " not null primary key"),
                    Pair.create("lastModifyNode", guidType),
                    Pair.create("revision", "int not null"),
                    Pair.create("groupId", guidType),
                    Pair.create("productId", guidType + " not null"),
                    Pair.create("productSizeId", guidType),
                    Pair.create("amount", numericType + " not null"),
                    Pair.create("stopListItemType", charType + " not null"),
                    Pair.create("dateModified", dateTimeType),
                    Pair.create("userModified", guidType),

                    Pair.create("revisionPart", "int not null"),

                    Pair.create("timestamp", longType + " not null"),
                    Pair.create("timestampId", guidType)
            );
        }

        // Each key holds productId and productSizeId and each value holds amount and an optional
        // operationInfo; these rows get a null groupId.
        XMLValue commonBalance = frontBalances.tryGetProperty("commonBalance");
        if (commonBalance != null && !commonBalance.isNull()) {
            Map<XMLValue, XMLValue> mapValue = commonBalance.getMapValue();
            for (Map.Entry<XMLValue, XMLValue> entry : mapValue.entrySet()) {
                createStopListItem(entry, null);
            }
        }
        // Becomes true once balancesByGroups is present and non-null, even if its map is empty,
        // and is then stored as useStopListForGroup.
        boolean hasGroupBalances = false;
        XMLValue balancesByGroups = frontBalances.tryGetProperty("balancesByGroups");
        if (balancesByGroups != null && !balancesByGroups.isNull()) {
            hasGroupBalances = true;
            Map<XMLValue, XMLValue> mapsByGroup = balancesByGroups.getMapValue();
            // The outer key is the group whose guid becomes groupId; each inner map has the same
            // shape as commonBalance.
            for (Map.Entry<XMLValue, XMLValue> groupBalances : mapsByGroup.entrySet()) {
                for (Map.Entry<XMLValue, XMLValue> entry : groupBalances.getValue().getMapValue().entrySet()) {
                    createStopListItem(entry, groupBalances.getKey().getGuidValue());
                }
            }
        }

        // Must run after every insert, because createStopListItem always writes revisionPart 0.
        updateRevisionParts();

        // Loaded with loadSingleton rather than tryLoadSingleton, so no null check is made here.
        XMLEntity cafeSetup = getXmlDao().loadSingleton("CafeSetup");
        cafeSetup.getOrCreateProperty("useStopListForGroup").setBooleanValue(hasGroupBalances);
        getXmlDao().update(cafeSetup);

        // Deleted only after the rows and CafeSetup are written, so a failure earlier leaves the
        // source data in place.
        getXmlDao().delete(frontBalances);
    }

    /**
     * Inserts one row for a balance entry. productId, productSizeId and amount are read with
     * getProperty, while operationInfo, its date and its user are optional and stay null when
     * missing or null.
     */
    private void createStopListItem(Map.Entry<XMLValue, XMLValue> entry, @Nullable Guid groupId) {
        Guid productId = entry.getKey().getProperty("productId").getGuidValue();
        Guid productSizeId = entry.getKey().getProperty("productSizeId").getGuidValue();

        XMLValue stopListItem = entry.getValue();
        BigDecimal amount = stopListItem.getProperty("amount").getBigDecimalValue();
        XMLValue operationInfo = stopListItem.tryGetProperty("operationInfo");
        Date dateModified = null;
        Guid userModified = null;
        if (operationInfo != null && !operationInfo.isNull()) {
            XMLValue dateProperty = operationInfo.tryGetProperty("date");
            if (dateProperty != null && !dateProperty.isNull()) {
                dateModified = dateProperty.getDateValue();
            }
            XMLValue userProperty = operationInfo.tryGetProperty("user");
            if (userProperty != null && !userProperty.isNull()) {
                userModified = userProperty.getGuidValue();
            }
        }
        // With no recorded date the operation stamp is built from the current time instead.
        long timestamp = UpgradeRevisionHelper.newOperationStamp(dateModified == null ? new Date() : dateModified);

        // revision is computed inside the statement as DBVersion revision + 1, and lastModifyNode
        // and revisionPart are literals. The bound arguments follow the placeholders in order: id,
        // amount, groupId, type, dateModified, userModified, productId, productSizeId, timestamp,
        // timestampId. This order differs from the table definition, so it must be kept in step
        // with the column list.
        new QueryBuilder("" +
                "INSERT INTO StopListItem (                         \n" +
                "            id                                     \n" +
                "          , revision                               \n" +
                "          , lastModifyNode                         \n" +
                "          , amount                                 \n" +
                "          , groupId                                \n" +
                "          , stopListItemType                       \n" +
                "          , dateModified                           \n" +
                "          , userModified                           \n" +
                "          , productId                              \n" +
                "          , productSizeId                          \n" +
                "          , revisionPart                           \n" +
                "          , timestamp                              \n" +
                "          , timestampId                            \n" +
                ")                                                  \n" +
                "     VALUES (                                      \n" +
                "            ?                                      \n" +
                "          , (SELECT revision + 1 FROM DBVersion)   \n" +
                "          , NULL                                   \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                "          , 0                                      \n" +
                "          , ?                                      \n" +
                "          , ?                                      \n" +
                ")                                                  \n" +
                ";                                                  \n"
                ,
                Guid.next(),
                amount,
                groupId,
                "SERVER",
                dateModified,
                userModified,
                productId,
                productSizeId,
                timestamp,
                Guid.next()
        ).execute(getConnection());
    }

    /**
     * Only rows still at revisionPart 0 are changed, so rows inserted by this script get a value
     * derived from their id through a database-specific clause built by DBUtil with 99999999 as
     * its argument.
     */
    private void updateRevisionParts() {
        if (DBUtil.tableExists(getConnection(), "StopListItem")) {
            String numberSelectClause = DBUtil.getColumnToPositiveNumberSelectClause(getConnection(), "id", 99999999);

            new QueryBuilder("" +
                    "UPDATE StopListItem                               \n" +
                    "   SET revisionPart = " + numberSelectClause + "  \n" +
                    " WHERE revisionPart = 0                           \n" +
                    ";                                                   ").execute(getConnection());
        }
    }

    /**
     * Writes one DeletedEntity row per existing StopListItem row, with a fresh id from the
     * database's new-id function, the next revision, the current time and entityType
     * 'StopListItem'. It then drops the table. The insert must come first because it reads the ids
     * from the table being dropped.
     */
    private void deleteAndDropStopListItems() {
        String newIdFunction = DBUtil.getGuidNewIdFunction(getConnection());
        executeUpdate(
                "INSERT INTO DeletedEntity(                    \n" +
                        "       id                                     \n" +
                        "     , revision                               \n" +
                        "     , lastModifyNode                         \n" +
                        "     , created                                \n" +
                        "     , deletedEntityId                        \n" +
                        "     , departmentId                           \n" +
                        "     , entityType                             \n" +
                        ")                                             \n" +
                        "SELECT " + newIdFunction + "                  \n" +
                        "     , (SELECT revision + 1 FROM DBVersion)   \n" +
                        "     , NULL                                   \n" +
                        "     , CURRENT_TIMESTAMP                      \n" +
                        "     , sli.id                                 \n" +
                        "     , NULL                                   \n" +
                        "     , 'StopListItem'                         \n" +
                        "  FROM StopListItem sli                       \n" +
                        ";                                               ");
        DBUtil.dropTable(getConnection(), "StopListItem");

    }
}
