package resto.external.egais.dao;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisQueryParameter;
import resto.external.egais.service.EgaisDocumentsService;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

/**
 * Данный DAO-класс предоставляет доступ к справочнику с информацией о алкогольных продуктах.
 * Кеширует справочник в памяти для более удобного доступа к данным.
 */
public class LoadedEgaisProductEntitiesDao {

    /**
     * Уникальный индекс, осуществляющий поиск по алкогольному коду.
     */
    private final DefaultIndexedView<EgaisProductEntity, String, Guid, Guid> indexProductByAlcCode;

    private final AbstractMemoryEntityManager em;

    /**
     * Registers the unique alcCode index with the entity manager, so lookups see every product the
     * manager stores or loads later.
     */
    public LoadedEgaisProductEntitiesDao(@NotNull AbstractMemoryEntityManager em) {
        this.indexProductByAlcCode = new DefaultIndexedView<>(
                "EgaisProductEntity_alcCode",
                EgaisProductEntity::getAlcCode,
                IndexHashingStrategy.EQUALITY,
                product -> true,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true
        );

        em.addIndexedView(EgaisProductEntity.class, indexProductByAlcCode);
        this.em = em;
    }

    /**
     * @return все {@link EgaisProductEntity алкогольные продукты}.
     */
    public Collection<EgaisProductEntity> getAll() {
        return em.getAll(EgaisProductEntity.class);
    }

    /**
     * @param alcCode - алкогольный код искомого продукта.
     * @return продукт с алкогольным кодом {@code alcCode}, либо {@code null}, если он не найден.
     */
    @Nullable
    public EgaisProductEntity getByAlcCode(@NotNull String alcCode) {
        // The index is unique, so each alcCode maps to at most one product; an absent code gives
        // null.
        return indexProductByAlcCode.getUniqueElement(alcCode);
    }

    /**
     * Looks up the product by alcCode and, if none exists, creates and saves a new one under a
     * fresh Guid. An existing product keeps its stored name, and the given name is ignored.
     */
    @NotNull
    public EgaisProductEntity getOrCreateByAlcCode(@NotNull String alcCode, @NotNull String name) {
        EgaisProductEntity res = getByAlcCode(alcCode);
        if (res == null) {
            res = new EgaisProductEntity(Guid.next(), alcCode, name);
            res.save();
        }
        return res;
    }

    /**
     * Возвращает продукт, если у него есть полная информация; иначе отправляет в ЕГАИС запрос
     * информации о продукте по алкогольному коду и возвращает {@code null}.
     */
    @Nullable
    public EgaisProductEntity getProductEntityOrRequest(@NotNull String fsRarId, @NotNull String alcCode) {
        // Returns the product only when it holds V2 product info. Otherwise a V2 query by code is
        // sent, and null is returned even when a product record already exists without that info.
        EgaisProductEntity productEntity = getByAlcCode(alcCode);
        //Проверяем сохраненна ли у объекта полная информация по продуктику
        if (productEntity != null && productEntity.getProductInfoV2() != null) {
            return productEntity;
        } else {
            // The request goes out on every call that lacks full info, so repeated lookups of the
            // same code send repeated queries.
            EgaisDocumentsService.sendNewQueryProductRequestAutomatic(
                    fsRarId,
                    EgaisApiVersion.V2,
                    Collections.singletonMap(EgaisQueryParameter.BY_CODE.getCode(), alcCode)
            );
        }
        return null;
    }

}
