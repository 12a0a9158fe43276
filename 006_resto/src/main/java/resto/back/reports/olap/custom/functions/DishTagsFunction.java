package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import resto.back.store.Product;
import resto.back.store.ProductTag;
import resto.db.LocalizableNamePersistedEntity;
import resto.utils.Named;

/**
 * Функция для отображения тегов блюда при группировке и фильтрации в OLAP-отчетах.
 * @see ProductTag
 */
public class DishTagsFunction implements Function<Product, String> {

    private static final String DELIMITER = ", ";

    /**
     * Настройка функции. В случае если необходимо получить идентификаторы при составлении отчета,
     * данный флаг следует установить в true. По-умолчанию теги представлены в виде списка локализованных имен.
     */
    private boolean useGuids = false;

    @Override
    public String apply(Product product) {
        // A null product, null tags or empty tags all give null, so untagged dishes fall into a
        // single group.
        if (product == null || product.getProductTags() == null || product.getProductTags().isEmpty()) {
            return null;
        }

        // Sorting by name keeps the joined string identical for the same tag set, whatever their
        // stored order. In GUID mode too, the order is by name, not by id.
        final Stream<ProductTag> sortedTags = product.getProductTags().stream()
                .sorted(Named.COMPARATOR);

        if (useGuids) {
            return sortedTags.map(t -> t.getId().toString())
                             .collect(Collectors.joining(DELIMITER));
        } else {
            return sortedTags.map(LocalizableNamePersistedEntity::getName)
                    .collect(Collectors.joining(DELIMITER));
        }
    }

    public boolean isUseGuids() {
        return useGuids;
    }

    public void setUseGuids(boolean useGuids) {
        this.useGuids = useGuids;
    }
}
