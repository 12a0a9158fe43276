package resto.db.upgrade;

import org.jetbrains.annotations.NotNull;

/**
 * Local ids: numbers of the entities of one type, unique within the database.
 */
public class LocalIdHelper {

    private LocalIdHelper() {
    }

    /**
     * One more than the greatest localId of the entities of the type (deleted ones included), 1
     * when there are none.
     */
    public static int getNextLocalId(@NotNull XMLEntityDao dao, @NotNull String entityType) {
        int max = 0;
        // Every entity of the type is read, so the cost grows with their number.
        for (XMLEntity entity : dao.iterateAll(entityType)) {
            XMLValue localId = entity.tryGetProperty("localId");
            // A missing or null localId does not count. For example, ids 3, 7 and null give 8.
            if (localId != null && !localId.isNull()) {
                max = Math.max(max, localId.getIntValue());
            }
        }
        return max + 1;
    }
}
