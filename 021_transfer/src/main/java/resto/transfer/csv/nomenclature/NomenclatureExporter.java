/*
 * Exports nomenclature elements, each as its own single item, and resolves the external
 * identifiers stored in mapping elements. Inside one transaction, getAllEntities picks the
 * non-deleted elements plus deleted products still used in assemblies on the current date, and
 * skips outer products entirely. getExternalMapping loads all mapping elements once and caches
 * them by native id. getExternalId reads that cache and returns an empty string when an element
 * has no mapping.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductType;
import resto.back.store.ProductsAssemblyInfoService;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.MappingElement;
import resto.transfer.csv.export.AbstractExporter;
import resto.transfer.dao.TransferDao;

/**
 * Экспорт номенклатуры
 */
public class NomenclatureExporter extends AbstractExporter<ProductTreeEntity, ProductTreeEntity, NomenclatureExporter> {

    /**
     * A lazily built cache that stays null until the first getExternalMapping call and is reused
     * after that.
     */
    private Map<Guid, String> externalMapping;

    public NomenclatureExporter() {
        super(ProductTreeEntity.class, Arrays.asList(NomenclatureFormat.values()),
                LocalizationUtil.getMessage(RestoServerResources.Export_nomenclature), "", "goods",
                RestoServiceLocator.get(EntityManager.class));
    }

    @Override
    protected Collection<ProductTreeEntity> getAllEntities() {
        return getEntityManager().callTransacted(() -> {
            // продукты, используемые в сборке на текущую дату
            Set<Product> usedInCharts = ProductsAssemblyInfoService.getProductUsagesSummary(new Date()).keySet();
            return getEntityManager().getAllCopy(getEntityClass()).stream()
                    .filter(e -> {
                        // внешние блюда не экспортируем
                        if (e instanceof Product) {
                            final Product product = (Product) e;
                            // The OUTER test comes first, so an outer product is dropped even if
                            // it is deleted and used in an assembly. A deleted non-outer product
                            // that is absent from the summary falls through to the final check and
                            // is also dropped.
                            if (product.getType() == ProductType.OUTER) {
                                return false;
                            }
                            // удалённое блюдо выгружаем, только если оно используется в сборке
                            if (product.isDeleted() && usedInCharts.contains(product)) {
                                return true;
                            }
                        }
                        // неудалённые элементы выгружаем всегда
                        return !e.isDeleted();
                    })
                    .collect(Collectors.toList());
        });
    }

    @Override
    protected Collection<ProductTreeEntity> getExportableItems(@NotNull ProductTreeEntity entity) {
        return Collections.singleton(entity);
    }

    @Override
    protected NomenclatureExporter getAssistant() {
        return this;
    }

    /**
     * Возвращает id продукта для внешней системы
     */
    public String getExternalId(ProductTreeEntity entity) {
        final String externalId = getExternalMapping().get(entity.getId());
        if (externalId != null) {
            return externalId;
        }
        // A missing mapping gives an empty string, never null.
        return "";
    }

    /**
     * Cоответствие id внутри системы и id во внешней системе
     */
    public Map<Guid, String> getExternalMapping() {
        if (externalMapping == null) {
            // The elements are copied into a list inside the transaction, so the map can be filled
            // after the transaction ends.
            Collection<MappingElement> mappingElements = getEntityManager().callTransacted(() ->
                    Lists.newArrayList(
                            RestoServiceLocator.get(TransferDao.class).getMappingElements()
                    ));
            // Every mapping element is included, with no filter by type or conception. If two
            // elements share a native id, the later one wins. An empty result still leaves a
            // non-null map, so loading is not repeated.
            externalMapping = Maps.newHashMapWithExpectedSize(mappingElements.size());
            for (MappingElement element : mappingElements) {
                externalMapping.put(element.getNativeElementId(), element.getExternalElementId());
            }
        }
        return externalMapping;
    }
}
