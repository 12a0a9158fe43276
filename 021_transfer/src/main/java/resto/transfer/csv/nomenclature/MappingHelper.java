package resto.transfer.csv.nomenclature;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.ProductTreeEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.CafeSetup;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.MappingConst;
import resto.transfer.MappingElement;
import resto.transfer.dao.TransferDao;

/**
 * Данный класс необходим для корректной работы с мэппингом элементов номенклатуры и их внешними идентификаторами.
 * Его следует использовать в случае, когда мы точно знаем, что произошли изменения в мэппинге.
 */
public class MappingHelper {

    private final EntityManager entityManager;

    /*
     * Кэш соответствий ProductTreeEntity и MappingElement по концепциям, строится при первом обращении.
     */
    private final Map<Conception, Map<ProductTreeEntity, MappingElement>> indexes = Maps.newHashMap();
    /**
     * Kept apart from the map because a null conception cannot be looked up there alongside real
     * ones; null here means not yet built.
     */
    private Map<ProductTreeEntity, MappingElement> indexesForNullConception;

    public MappingHelper(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Строит индекс соответствий {@link ProductTreeEntity} и {@link MappingElement} для всех сущностей номенклатуры из
     * заданной концепции.
     *
     * @param conception концепция номенклатуры, сущности которой интересуют
     * @return индекс соответствий {@link ProductTreeEntity} и {@link MappingElement} для всех сущностей номенклатуры из
     * заданной концепции.
     */
    @NotNull
    public Map<ProductTreeEntity, MappingElement> indexMappingElements(@Nullable Conception conception) {
        Map<ProductTreeEntity, MappingElement> map = Maps.newHashMap();

        final TransferDao transferDao = RestoServiceLocator.get(TransferDao.class);
        for (MappingElement mappingElement : transferDao.getMappingElements()) {
            // Only mapping rows that isRKeeperKey accepts for this conception are indexed.
            if (MappingConst.isRKeeperKey(mappingElement, conception)) {
                final PersistedEntity persistedEntity = entityManager.get(
                        PersistedEntity.class,
                        mappingElement.getNativeElementId()
                );

                // Mappings whose native id no longer resolves, or points to a non-nomenclature
                // entity, are skipped.
                if (persistedEntity != null && persistedEntity instanceof ProductTreeEntity) {
                    map.put((ProductTreeEntity) persistedEntity, mappingElement);
                }
            }
        }
        return map;
    }

    /**
     * Создаёт или обновляет мэппинг между сущностью и её внешним кодом.
     * Обновление происходит только если переданы новые данные.
     * @param productTreeEntity сущность, для которой нужно сделать мэппинг
     * @param externalId внешний код, для которого нужно сделать мэппинг
     * @param conception концепция в рамках которой мэппинг относится
     */
    public void createOrUpdateMapping(ProductTreeEntity productTreeEntity, String externalId, @Nullable Conception conception) {
        Map<ProductTreeEntity, MappingElement> index = conception != null
                ? indexes.get(conception)
                : indexesForNullConception;
        // The index is built lazily once per conception and then reused; mappings created later by
        // other code will not show up in it.
        if (index == null) {
            index  = indexMappingElements(conception);
            if (conception == null)
                indexesForNullConception = index;
            else
                indexes.put(conception, index);
        }

        MappingElement mapping = index.get(productTreeEntity);
        if (mapping == null) {
            // строку соответствий нужно создать
            mapping = new MappingElement(Guid.next(),
                    MappingConst.R_KEEPER_TRANSFER_TYPE.getName(),
                    MappingConst.getTypeName(productTreeEntity, MappingConst.R_KEEPER_TRANSFER_TYPE.getName()),
                    productTreeEntity.getId(),
                    externalId,
                    conception);
            // The new element is saved and added to the index, so later calls for the same
            // entity in one helper find it.
            mapping.save();
            index.put(productTreeEntity, mapping);
        } else {
            // Objects.equal treats two nulls as equal, so a null code replacing null is no change.
            if (!Objects.equal(externalId, mapping.getExternalElementId())) {
                // With rkeeper compatibility on, changing an existing external code is refused and
                // the error shows entity, old code and new code.
                if (CafeSetup.getCafe().isCompatibilityWithRKeeper()) {
                    throw new DisplayableException(String.format(
                            LocalizationUtil.getMessage(RestoServerErrors.R_KeeperUpdateExternalCodes),
                            productTreeEntity, mapping.getExternalElementId(), externalId));
                }
                mapping.updating();
                mapping.setExternalElementId(externalId);
                mapping.update();
            }
            // Runs even when the code is unchanged, keeping the stored conception in step with the
            // caller's.
            if (!Objects.equal(mapping.getConception(), conception)) {
                // соответствие поддерживаем в актуальном состоянии
                mapping.updating();
                mapping.setConception(conception);
                mapping.update();
            }
        }

    }

}
