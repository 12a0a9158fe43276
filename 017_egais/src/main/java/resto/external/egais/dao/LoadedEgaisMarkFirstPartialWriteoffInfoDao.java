/*
 * Records, per key, the first partial write-off of a mark, and finds such records by document or
 * by key. Both views index the same entity class and are registered in the constructor.
 * saveIfFirstWriteoff consults the key view and saves only when nothing is stored for that key, so
 * a later record with the same key is dropped.
 */
package resto.external.egais.dao;

import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.marktable.EgaisMarkFirstPartialWriteoffInfo;
import resto.external.egais.marktable.EgaisMarkFirstPartialWriteoffInfoKey;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

public class LoadedEgaisMarkFirstPartialWriteoffInfoDao {

    /**
     * Not unique: one document can own many write-off records. They are ordered by entity id.
     */
    private final DefaultIndexedView<EgaisMarkFirstPartialWriteoffInfo, Guid, Guid, Guid> allInfosByDocumentId = new DefaultIndexedView<>(
            "EgaisMarkFirstPartialWriteoffInfo_documentId_all",
            EgaisMarkFirstPartialWriteoffInfo::getDocumentId,
            IndexHashingStrategy.EQUALITY,
            Predicates.alwaysTrue(),
            Entity.FUNCTION_ID,
            Ordering.natural().nullsFirst(),
            Entity.FUNCTION_ID,
            Ordering.natural().nullsFirst(),
            false
    );

    /**
     * Unique by key, and it is the view that saveIfFirstWriteoff checks before saving.
     */
    private final DefaultIndexedView<EgaisMarkFirstPartialWriteoffInfo, EgaisMarkFirstPartialWriteoffInfoKey, Guid, Guid> infoByKey = new DefaultIndexedView<>(
            "EgaisMarkFirstPartialWriteoffInfo_infoByKey",
            EgaisMarkFirstPartialWriteoffInfo::getKey,
            IndexHashingStrategy.EQUALITY,
            Predicates.alwaysTrue(),
            Entity.FUNCTION_ID,
            Ordering.natural().nullsFirst(),
            Entity.FUNCTION_ID,
            Ordering.natural().nullsFirst(),
            true
    );

    public LoadedEgaisMarkFirstPartialWriteoffInfoDao(final AbstractMemoryEntityManager em) {
        em.addIndexedView(EgaisMarkFirstPartialWriteoffInfo.class, allInfosByDocumentId);
        em.addIndexedView(EgaisMarkFirstPartialWriteoffInfo.class, infoByKey);
    }

    public void saveIfFirstWriteoff(@NotNull EgaisMarkFirstPartialWriteoffInfo info) {
        // If a record already exists for this key, the new info is not saved at all. The first
        // saved record for a key wins.
        if (infoByKey.getAll(info.getKey()).isEmpty()) {
            info.save();
        }
    }

    @NotNull
    public List<EgaisMarkFirstPartialWriteoffInfo> getAllInfosByDocumentId(@NotNull Guid documentId) {
        return new ArrayList<>(allInfosByDocumentId.getAll(documentId));
    }

    @NotNull
    public List<EgaisMarkFirstPartialWriteoffInfo> getAllInfosByKey(@NotNull EgaisMarkFirstPartialWriteoffInfoKey key) {
        // Returns a fresh list copied from the key view, empty when nothing is stored for the key.
        return new ArrayList<>(infoByKey.getAll(key));
    }
}
